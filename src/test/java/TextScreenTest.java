/*
 * Opens the story from menu entry 5, where the scroll position tempX starts at 25 and up cannot go
 * above it. Down steps it until it stops changing, which takes more than two presses, with the
 * last line ending within 208 pixels. Enough ups bring it back to 25.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TextScreenTest {
  @Test
  public void storyScrollsWithinItsTextAndFireGoesBack() throws Exception {
    Phone phone = new Phone().toMenu();
    phone.choose(5);
    phone.until(500);
    assertEquals(25, GameCanvas.tempX);
    phone.press(Phone.UP);
    assertEquals(25, GameCanvas.tempX);

    int steps = 0;
    for (int before = -1; before != GameCanvas.tempX && steps < 100; steps++) {
      before = GameCanvas.tempX;
      phone.press(Phone.DOWN);
    }
    assertTrue("scrolled " + steps, steps > 2 && steps < 100);
    assertTrue(GameCanvas.tempY + GameCanvas.font.getHeight() <= 208);

    for (int i = 0; i < steps + 2; i++) phone.press(Phone.UP);
    assertEquals(25, GameCanvas.tempX);
    phone.press(Phone.FIRE);
    phone.until(10);
    assertEquals(10, GameCanvas.state);
  }
}
