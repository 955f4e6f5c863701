/*
 * Runs level 2 to its boss with a fixed random seed. It checks that a trip to the menu and back
 * leaves the fight, the camera and the boss music unchanged. It then beats the boss and follows
 * the clear screen into level 3.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class BossTest {
  @Test
  public void bossStopsTheScrollAndBeatenClearsTheLevelIntoTheNextStage() throws Exception {
    Phone phone = new Phone().toMenu();
    phone.toBoss(2);
    assertEquals(203, GameCanvas.state);
    assertEquals(Player.STARTED, GameCanvas.bossMusic.getState());
    // The camera must stay put for the whole fight, and beating the boss must add at least 200
    // points.
    int score = GameCanvas.score, camera = GameCanvas.cameraY;

    // the right soft key and continue go on with the fight
    phone.key(Phone.RIGHT_SOFT_KEY, 1);
    phone.until(10);
    phone.press(Phone.FIRE);
    phone.frames(40);
    assertEquals(203, GameCanvas.state);
    assertEquals(camera, GameCanvas.cameraY);
    assertEquals(Player.STARTED, GameCanvas.bossMusic.getState());

    phone.beatBoss();
    assertEquals(204, GameCanvas.state);
    assertEquals(camera, GameCanvas.cameraY);
    assertTrue(GameCanvas.score >= score + 200);

    // Kept so the test can show by identity that level 3 loads its own icon set.
    Object stageOne = GameCanvas.icons;
    phone.press(Phone.FIRE);
    phone.until(200);
    assertEquals(3, GameCanvas.levelIndex);
    assertNotSame(stageOne, GameCanvas.icons);
    assertNotNull(GameCanvas.sprites[43]);
    assertSame(GameCanvas.stage2Music, GameCanvas.currentMusic);
  }
}
