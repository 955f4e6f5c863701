import static org.junit.Assert.*;

import org.junit.Test;

public class FlyAndFightTest {
  @Test
  public void shipMovesAndScrollsFiresByWeaponLevelAndEnemiesFightAndScore() throws Exception {
    Phone phone = new Phone().toMenu().newGame();
    int[] ship = Phone.player();
    GameCanvas.score = 4990;

    int x = ship[1], cameraX = GameCanvas.cameraX;
    phone.key(phone.canvas.getKeyCode(Phone.RIGHT), 5);
    assertEquals(x + 20000, ship[1]);
    assertTrue(GameCanvas.cameraX > cameraX);
    int fromTop = ship[2] - GameCanvas.cameraY;
    phone.key(49, 3); // '1': up and left
    assertEquals(x + 8000, ship[1]);
    assertEquals(fromTop - 12000, ship[2] - GameCanvas.cameraY);
    phone.key(57, 3); // '9': down and right
    assertEquals(x + 20000, ship[1]);
    phone.key(phone.canvas.getKeyCode(Phone.LEFT), 5);

    GameCanvas.weaponLevel = 3;
    GameCanvas.fireCooldown = 0;
    int shots = countShots();
    phone.frames(1);
    assertEquals(shots + 3, countShots());

    // the tank at the bottom left drives right, turns up at its heading code and shoots
    int[] tank = Phone.enemy(200);
    assertEquals(24, tank[8]);
    boolean shot = false;
    for (int i = 0; i < 400 && tank[8] != 22; i++) {
      phone.frames(1);
      for (int[] b : GameCanvas.bullets) shot |= b[0] != 0 && b[7] == 201;
    }
    assertEquals(22, tank[8]);
    assertTrue(shot);

    // the enemy ahead has been destroyed for 10 points, which pass 5000 and give a life
    assertEquals(5000, GameCanvas.score);
    assertEquals(4, GameCanvas.lives);

    // shots that left the top of the view hit nothing
    GameCanvas.fireCooldown = 1000;
    phone.frames(40);
    int[] spent = null;
    for (int[] s : GameCanvas.playerShots) if (s[0] == 0 && s[7] == 10) spent = s;
    int health = tank[9];
    tank[1] = spent[1];
    tank[2] = spent[2];
    phone.frames(1);
    assertEquals(health, tank[9]);

    for (int i = 0; i < 600 && ship[9] == 20; i++) phone.frames(1);
    assertTrue(ship[9] < 20);
  }

  static int countShots() {
    int count = 0;
    for (int[] s : GameCanvas.playerShots) if (s[0] != 0 && s[7] == 10) count++;
    return count;
  }
}
