/*
 * Pausing the midlet mid-game drops to menu state 10 with the cursor on entry 1. startApp then
 * runs a live game thread that Phone.stopLoop can end.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
  @Test
  public void pausePutsTheMenuUpAndStartAppRunsAFreshGameThread() throws Exception {
    Phone phone = new Phone().toMenu().newGame();

    GameCanvas.midlet.pauseApp();
    assertEquals(10, GameCanvas.state);
    assertEquals(1, GameCanvas.menuCursor);

    GameCanvas.midlet.startApp();
    Thread loop = GameCanvas.gameThread;
    assertTrue(loop.isAlive());
    Phone.stopLoop();
    assertFalse(loop.isAlive());
  }
}
