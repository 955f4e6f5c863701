/*
 * Continues level 0 with six missiles and three bombs, and after 40 frames one enemy is down for
 * 10 points. Star spends a missile that locks onto the type 703 enemy and kills it for 30 more.
 * Pound spends a bomb whose blast is over within 20 frames, leaves no live enemy and adds 100.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MissileAndBombTest {
  @Test
  public void starFiresAHomingMissileAndPoundSetsOffASmartBomb() throws Exception {
    Phone phone = new Phone().toMenu();
    phone.continueAt(0, 3, 1, 6, 3);
    phone.frames(40);
    int[] target = Phone.enemy(703), tank = Phone.enemy(200);
    assertEquals(10, GameCanvas.score);
    phone.key(Phone.STAR, 1);
    assertEquals(5, GameCanvas.missileCount);
    int[] missile = null;
    for (int[] m : GameCanvas.playerShots) if (m[0] != 0 && m[7] == 11) missile = m;
    assertSame(target, GameCanvas.enemies[missile[12]]);
    for (int i = 0; i < 200 && target[12] > 0; i++) phone.frames(1);
    assertEquals(40, GameCanvas.score);

    assertTrue(tank[12] > 0);
    phone.key(Phone.POUND, 1);
    assertEquals(2, GameCanvas.bombCount);
    phone.frames(20);
    assertEquals(0, GameCanvas.explosionRadius);
    for (int[] e : GameCanvas.enemies) assertFalse(e[0] != 0 && e[12] > 0);
    assertEquals(140, GameCanvas.score);
  }
}
