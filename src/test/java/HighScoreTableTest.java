/*
 * Choosing menu entry 4 shows a table of six names, and fire returns to menu state 10.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HighScoreTableTest {
  @Test
  public void tableOpensFromTheMenuAndFireGoesBack() throws Exception {
    Phone phone = new Phone().toMenu();
    phone.choose(4);
    phone.until(400);
    assertEquals(400, GameCanvas.state);
    assertEquals(6, GameCanvas.highScoreNames.size());
    phone.press(Phone.FIRE);
    phone.until(10);
    assertEquals(10, GameCanvas.state);
  }
}
