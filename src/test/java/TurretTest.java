/*
 * Puts the ship 40000 left of and 40000 below a type 202 turret. After one frame, field 3 must be
 * 7 and field 5 must have turned from 0 to 180.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TurretTest {
  @Test
  public void turretAimingDownLeftIsTurnedHalfRound() throws Exception {
    Phone phone = new Phone().toMenu().newGame();
    int[] turret = Phone.enemy(202);
    turret[5] = 0;
    Phone.player()[1] = turret[8] - 7000 - 40000;
    Phone.player()[2] = turret[9] + 40000;
    phone.frames(1);
    assertEquals(7, turret[3]);
    assertEquals(180, turret[5]);
  }
}
