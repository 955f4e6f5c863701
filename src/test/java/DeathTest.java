/*
 * Continues level 0 with one life. The first death leaves lives at 0 and restarts the level at its
 * starting camera, with the weapon back to 1, no missiles or bombs, and health 20. A second death
 * with no score ends in the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DeathTest {
  @Test
  public void deathRestartsTheLevelWhileLivesLastThenGameOver() throws Exception {
    Phone phone = new Phone().toMenu();
    phone.continueAt(0, 1, 3, 6, 3);
    int startCamera = GameCanvas.cameraY;
    phone.frames(100);

    phone.canvas.playerDied();
    assertEquals(202, GameCanvas.state);
    assertEquals(0, GameCanvas.lives);
    phone.press(Phone.FIRE);
    phone.until(200);
    assertEquals(startCamera, GameCanvas.cameraY);
    assertEquals(1, GameCanvas.weaponLevel);
    assertEquals(0, GameCanvas.missileCount + GameCanvas.bombCount);
    assertEquals(20, Phone.player()[9]);

    // no score: game over leads to the menu
    GameCanvas.score = 0;
    phone.canvas.playerDied();
    assertEquals(-1, GameCanvas.lives);
    phone.press(Phone.FIRE);
    phone.until(10);
    assertEquals(10, GameCanvas.state);
  }
}
