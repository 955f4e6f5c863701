/*
 * Continues level 0 and plays on until state 200 ends with no type 1000 enemy present. Level 1
 * then follows and reuses the same icon images.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelClearTest {
  @Test
  public void endCodeClearsALevelWithoutABossAndTheStageImagesStay() throws Exception {
    Phone phone = new Phone().toMenu();
    phone.continueAt(0, 3, 3, 0, 0);
    phone.whileIn(200);
    assertEquals(204, GameCanvas.state);
    assertNull(Phone.enemy(1000));

    Object stageOne = GameCanvas.icons;
    phone.press(Phone.FIRE);
    phone.until(200);
    assertEquals(1, GameCanvas.levelIndex);
    assertSame(stageOne, GameCanvas.icons);
  }
}
