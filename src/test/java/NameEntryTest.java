/*
 * Seeds the table with 1000 and 500 and ends a game scored 700. The entered name must land second,
 * with the scores kept in order and the table still six long.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NameEntryTest {
  @Test
  public void gameOverWithATableScoreTakesANameIntoTheTableInOrder() throws Exception {
    Phone phone = new Phone().toMenu();
    GameCanvas.highScores.setElementAt(new Integer(1000), 0);
    GameCanvas.highScores.setElementAt(new Integer(500), 1);
    phone.continueAt(0, 0, 1, 0, 0);
    GameCanvas.score = 700;
    phone.canvas.playerDied();
    phone.press(Phone.FIRE);
    phone.until(399);

    // Down steps the letter at the cursor from A to B and then C, right moves on, and up from A
    // wraps to the dash, giving BC-AAAAA.
    phone.press(Phone.DOWN);
    phone.press(Phone.RIGHT);
    phone.press(Phone.DOWN);
    phone.press(Phone.DOWN);
    phone.press(Phone.RIGHT);
    phone.press(Phone.UP);
    assertEquals("BC-AAAAA", GameCanvas.nameBuffer.toString());
    phone.press(Phone.LEFT);
    phone.press(Phone.LEFT);
    phone.press(Phone.LEFT);
    // Left three times from place 2 wraps the cursor to 7, the last of the eight places.
    assertEquals(7, GameCanvas.tempX);

    phone.press(Phone.FIRE);
    phone.until(400);
    assertEquals(6, GameCanvas.highScoreNames.size());
    assertEquals("BC-AAAAA", GameCanvas.highScoreNames.elementAt(1));
    assertEquals(new Integer(1000), GameCanvas.highScores.elementAt(0));
    assertEquals(new Integer(700), GameCanvas.highScores.elementAt(1));
    assertEquals(new Integer(500), GameCanvas.highScores.elementAt(2));
  }
}
