/*
 * Beats the last boss from level 8 and checks that the ending screen leads, on key 49, to name
 * entry with no lives left. Saving afterwards leaves record 3 of the AIMS store empty, so no game
 * is kept.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class EndingTest {
  @Test
  public void clearingTheNinthLevelShowsTheEndingThenNameEntryWithoutASavedGame() throws Exception {
    Phone phone = new Phone().toMenu();
    phone.toBoss(8);
    assertEquals(1002, Phone.enemy(1002)[7]);
    phone.beatBoss();
    phone.press(Phone.FIRE);
    phone.until(1000);
    assertEquals(1000, GameCanvas.state);

    phone.key(49, 1);
    phone.until(399);
    assertEquals(-1, GameCanvas.lives);
    phone.canvas.saveRecords();
    assertNull(RecordStore.openRecordStore("AIMS", false).getRecord(3));
  }
}
