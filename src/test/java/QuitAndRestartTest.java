/*
 * Sets a high score and a game in progress, then quits through menu entry 7, after which the AIMS
 * store holds records 2 and 3. The static fields are then reset and the game restarted in the same
 * store. It must reach the menu in English with the table restored and the cursor on continue, and
 * continuing must bring back every saved value.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitAndRestartTest {
  @Test
  public void quitSavesScoresAndGameAndALaterStartBringsThemBack() throws Exception {
    Phone phone = new Phone().toMenu();
    AIMS first = GameCanvas.midlet;
    GameCanvas.highScoreNames.setElementAt("ACE", 0);
    GameCanvas.highScores.setElementAt(new Integer(900), 0);
    GameCanvas.levelIndex = 4;
    GameCanvas.lives = 2;
    GameCanvas.score = 1234;
    GameCanvas.weaponLevel = 2;
    GameCanvas.missileCount = 5;
    GameCanvas.bombCount = 1;

    phone.choose(7);
    // Runs frames until the emulator's current midlet is no longer the first one, at most 100.
    for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == first; i++) phone.frames(1);
    assertNotSame(first, MIDletBridge.getCurrentMIDlet());
    RecordStore store = RecordStore.openRecordStore("AIMS", false);
    assertNotNull(store.getRecord(2));
    assertNotNull(store.getRecord(3));
    store.closeRecordStore();

    // what a new start of the phone's VM would hold
    GameCanvas.state = GameCanvas.transitionStep = GameCanvas.transitionOffset = 0;
    GameCanvas.levelIndex = GameCanvas.score = GameCanvas.menuCursor = 0;
    GameCanvas.lives = -1;
    GameCanvas.weaponLevel = GameCanvas.missileCount = GameCanvas.bombCount = 0;
    phone.restart();

    assertEquals(1, GameCanvas.state);
    assertEquals("Start game", GameCanvas.playLabel);
    assertEquals("ACE", GameCanvas.highScoreNames.elementAt(0));
    assertEquals(900, ((Integer) GameCanvas.highScores.elementAt(0)).intValue());
    assertEquals(6, GameCanvas.highScoreNames.size());
    phone.until(10);
    assertEquals(1, GameCanvas.menuCursor);
    phone.press(Phone.FIRE);
    phone.until(200);
    assertEquals(4, GameCanvas.levelIndex);
    assertEquals(2, GameCanvas.lives);
    assertEquals(1234, GameCanvas.score);
    assertEquals(2, GameCanvas.weaponLevel);
    assertEquals(5, GameCanvas.missileCount);
    assertEquals(1, GameCanvas.bombCount);
    // Level 4 plays the stage 2 music, as level 3 does after the boss in BossTest.
    assertSame(GameCanvas.stage2Music, GameCanvas.currentMusic);
  }
}
