/*
 * From entry 0, right jumps to 3, passing entries 1 and 2, and left wraps to 7. Once lives is 2,
 * entry 1 is reached, while 2 is still skipped. Choosing 3 turns music off, and fire there turns
 * it back on with title music playing.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest {
  @Test
  public void entriesCycleSkippingSoundAndHiddenContinueAndMusicToggles() throws Exception {
    Phone phone = new Phone().toMenu();
    phone.press(Phone.RIGHT);
    assertEquals(3, GameCanvas.menuCursor);
    phone.press(Phone.LEFT);
    assertEquals(0, GameCanvas.menuCursor);
    phone.press(Phone.LEFT);
    assertEquals(7, GameCanvas.menuCursor);
    phone.press(Phone.RIGHT);
    assertEquals(0, GameCanvas.menuCursor);

    GameCanvas.lives = 2; // as a saved game leaves it
    phone.press(Phone.RIGHT);
    assertEquals(1, GameCanvas.menuCursor);
    phone.press(Phone.RIGHT);
    assertEquals(3, GameCanvas.menuCursor);
    phone.press(Phone.LEFT);
    assertEquals(1, GameCanvas.menuCursor);

    phone.choose(3);
    assertFalse(GameCanvas.musicOn);
    assertNotEquals(Player.STARTED, GameCanvas.titleMusic.getState());
    phone.press(Phone.FIRE);
    assertTrue(GameCanvas.musicOn);
    assertEquals(Player.STARTED, GameCanvas.titleMusic.getState());
  }
}
