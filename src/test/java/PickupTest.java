/*
 * Plays a new game long enough to collect pickups. The weapon rises from 1 to 2, a pickup brings
 * three bombs while missiles set to 2 end at 6, and health set to 8 is refilled to 20.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PickupTest {
  @Test
  public void pickupsRaiseWeaponRefillHealthAndSetMissilesAndBombs() throws Exception {
    Phone phone = new Phone().toMenu().newGame();
    for (int i = 0; i < 300 && GameCanvas.weaponLevel == 1; i++) phone.frames(1);
    assertEquals(2, GameCanvas.weaponLevel);
    GameCanvas.missileCount = 2;
    for (int i = 0; i < 600 && GameCanvas.bombCount == 0; i++) phone.frames(1);
    assertEquals(6, GameCanvas.missileCount);
    assertEquals(3, GameCanvas.bombCount);
    Phone.player()[9] = 8;
    for (int i = 0; i < 600 && Phone.player()[9] < 20; i++) phone.frames(1);
    assertEquals(20, Phone.player()[9]);
  }
}
