/*
 * Starts the game fresh, where the first screen offers the two languages. Picking the second loads
 * German strings and creates three records, the first holding the byte 1. Title music then plays
 * in the menu.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class FirstStartTest {
  @Test
  public void languageChoiceLoadsStringsMakesRecordsAndReachesTheMenuWithMusic() throws Exception {
    Phone phone = new Phone();
    assertEquals(0, GameCanvas.state);
    assertArrayEquals(new String[] {"English", "Deutsch"}, GameCanvas.menuItems);

    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);

    assertEquals("Spiel starten", GameCanvas.playLabel);
    assertEquals(3, phone.canvas.recordStore.getNumRecords());
    assertArrayEquals(new byte[] {1}, phone.canvas.recordStore.getRecord(1));
    assertEquals(1, GameCanvas.state);

    phone.until(10);
    assertEquals(Player.STARTED, GameCanvas.titleMusic.getState());
  }
}
