/*
 * In a new game, the right soft key drops to the menu with the cursor on continue. Choosing it
 * resumes with the same map array, camera, ship x and score.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SoftKeyTest {
  @Test
  public void rightSoftKeyReturnsToTheMenuAndContinueResumesInPlace() throws Exception {
    Phone phone = new Phone().toMenu().newGame();
    phone.frames(50);
    byte[] map = GameCanvas.levelTiles;
    phone.key(Phone.RIGHT_SOFT_KEY, 1);
    phone.until(10);
    int camera = GameCanvas.cameraY, x = Phone.player()[1], score = GameCanvas.score;
    assertEquals(1, GameCanvas.menuCursor);

    phone.press(Phone.FIRE);
    phone.until(200);
    assertSame(map, GameCanvas.levelTiles);
    assertEquals(camera, GameCanvas.cameraY);
    assertEquals(x, Phone.player()[1]);
    assertEquals(score, GameCanvas.score);
  }
}
