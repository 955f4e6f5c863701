/*
 * Waits until a target is marked, which slows scrolling below 1000. It moves the ship up until it
 * is less than 31000 below the target and presses star, which enters state 201, and fire returns
 * to play. After a death, the level restarts near that target.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TargetTest {
  @Test
  public void markedTargetSlowsTheScrollOpensTheBonusAndBecomesTheRestartPoint() throws Exception {
    Phone phone = new Phone().toMenu().newGame();
    for (int i = 0; i < 300 && !GameCanvas.targetMarked; i++) phone.frames(1);
    phone.frames(10);
    assertTrue(GameCanvas.scrollSpeed < 1000);

    int[] ship = Phone.player();
    for (int i = 0; i < 100 && ship[2] >= GameCanvas.targetY + 31000; i++) phone.press(Phone.UP);
    phone.key(Phone.STAR, 1);
    assertEquals(201, GameCanvas.state);
    // The target's cell in the 20-wide map: its coordinates plus 5000, divided by the 16000-unit
    // tile size.
    int cell = (GameCanvas.targetY + 5000) / 16000 * 20 + (GameCanvas.targetX + 5000) / 16000;
    assertEquals(5, GameCanvas.levelObjects[cell]);
    phone.press(Phone.FIRE);
    assertEquals(200, GameCanvas.state);

    phone.canvas.playerDied();
    phone.press(Phone.FIRE);
    phone.until(200);
    // the view starts six rows above the target instead of at the bottom of the map
    assertTrue(GameCanvas.cameraY <= (cell / 20 - 6) * 16000 && GameCanvas.cameraY > 200000);
  }
}
