/*
 * Starts a new game: the first map is 20 by 40 cells, and the stage images and stage 1 music are
 * ready before play. The ship flies in from over 200000 below the view top to about 156000, with
 * three lives and no score.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class NewGameTest {
  @Test
  public void newGameLoadsTheFirstMapAndStageAndTheShipFliesIn() throws Exception {
    Phone phone = new Phone().toMenu();
    phone.choose(0);
    assertEquals(20, GameCanvas.levelWidth);
    assertEquals(40, GameCanvas.levelHeight);

    phone.until(199);
    assertNotNull(GameCanvas.icons);
    assertNotNull(GameCanvas.sprites[54]);
    assertSame(GameCanvas.stage1Music, GameCanvas.currentMusic);
    assertEquals(Player.STARTED, GameCanvas.stage1Music.getState());
    assertTrue(Phone.player()[2] - GameCanvas.cameraY > 200000);

    phone.until(200);
    int fromTop = Phone.player()[2] - GameCanvas.cameraY;
    assertTrue(fromTop <= 156000 && fromTop > 150000);
    assertEquals(3, GameCanvas.lives);
    assertEquals(0, GameCanvas.score);
  }
}
