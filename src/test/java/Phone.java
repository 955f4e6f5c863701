import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Starts AIMS as MicroEmulator does, stops its game loop and drives keys and frames itself. */
class Phone {
  static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
  static final int STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND, RIGHT_SOFT_KEY = -7;

  GameCanvas canvas;

  Phone() throws Exception {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "AIMS"});
    attach();
  }

  /** Starts AIMS again in the same emulator and record store, as a later start on the phone. */
  Phone restart() throws Exception {
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    attach();
    return this;
  }

  private void attach() throws Exception {
    Display display = Display.getDisplay(GameCanvas.midlet);
    // The emulator's event thread makes the canvas current.
    for (int i = 0; i < 100 && !(display.getCurrent() instanceof GameCanvas); i++) Thread.sleep(50);
    canvas = (GameCanvas) display.getCurrent();
    stopLoop();
  }

  static void stopLoop() throws InterruptedException {
    Thread loop = GameCanvas.gameThread;
    GameCanvas.gameThread = null;
    if (loop != null) loop.join();
  }

  /** Picks English and runs the splash into the main menu. */
  Phone toMenu() {
    press(FIRE);
    until(10);
    return this;
  }

  /** From the menu, starts a new game until play begins. */
  Phone newGame() {
    choose(0);
    until(200);
    return this;
  }

  /** Moves the menu cursor right to the entry and chooses it. */
  void choose(int entry) {
    while (GameCanvas.menuCursor != entry) press(RIGHT);
    press(FIRE);
  }

  /** From the menu, continues a game saved with these values, until play starts. */
  void continueAt(int level, int lives, int weapon, int missiles, int bombs) {
    GameCanvas.levelIndex = level;
    GameCanvas.lives = lives;
    GameCanvas.weaponLevel = (byte) weapon;
    GameCanvas.missileCount = (byte) missiles;
    GameCanvas.bombCount = (byte) bombs;
    choose(1);
    until(200);
  }

  static int[] player() {
    return GameCanvas.enemies[GameCanvas.playerIndex];
  }

  /** The first active row of the enemy pool with this type, or null. */
  static int[] enemy(int type) {
    for (int[] e : GameCanvas.enemies) if (e[0] != 0 && e[7] == type) return e;
    return null;
  }

  /** Holds the key of a game action for one frame. */
  void press(int action) {
    key(canvas.getKeyCode(action), 1);
  }

  /** Holds a key code for some frames, then lets it go. */
  void key(int keyCode, int frames) {
    canvas.keyPressed(keyCode);
    frames(frames);
    canvas.keyReleased(keyCode);
  }

  void frames(int count) {
    for (int i = 0; i < count; i++) canvas.update();
  }

  /** Runs frames until the game rests in the state with no transition running, at most 3000. */
  void until(int state) {
    for (int i = 0; i < 3000 && (GameCanvas.state != state || GameCanvas.transitionStep != 0); i++) canvas.update();
  }

  /** Runs frames while the game stays in the state, at most 3000. */
  void whileIn(int state) {
    for (int i = 0; i < 3000 && GameCanvas.state == state; i++) canvas.update();
  }

  /** Continues the level with a full weapon and a fixed random sequence, until its boss comes. */
  void toBoss(int level) {
    GameCanvas.random = new Random(3);
    continueAt(level, 3, 3, 0, 0);
    whileIn(200);
  }

  /**
   * Fights the boss of this level until it sinks: under it while its beam is off, beside it
   * while the beam is on.
   */
  void beatBoss() {
    for (int i = 0; i < 3000 && GameCanvas.state == 203; i++) {
      int[] boss = null;
      for (int[] e : GameCanvas.enemies) if (e[0] != 0 && e[7] >= 1000) boss = e;
      int dx = boss[1] + (boss[13] >= 44 ? 20000 : 0) - player()[1];
      if (dx > 3000) press(RIGHT);
      else if (dx < -3000) press(LEFT);
      else frames(1);
    }
    until(204);
  }
}
