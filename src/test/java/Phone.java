import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts AIMS as MicroEmulator does, stops its game loop and drives keys and frames itself. */
class Phone {
  static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;

  final GameCanvas canvas;

  Phone() throws Exception {
    System.setProperty("java.awt.headless", "true");
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "AIMS"});
    Display display = Display.getDisplay(GameCanvas.midlet);
    // The emulator's event thread makes the canvas current.
    for (int i = 0; i < 100 && display.getCurrent() == null; i++) Thread.sleep(50);
    canvas = (GameCanvas) display.getCurrent();
    stopLoop();
  }

  static void stopLoop() throws InterruptedException {
    Thread loop = GameCanvas.gameThread;
    GameCanvas.gameThread = null;
    if (loop != null) loop.join();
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

  /** Runs frames until the game reaches the state, at most 2000. */
  void until(int state) {
    for (int i = 0; i < 2000 && GameCanvas.state != state; i++) canvas.update();
  }
}
