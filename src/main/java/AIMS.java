/*
 * Runs the game as a MIDlet: startApp shows the canvas and starts a new game thread on it each
 * time, pauseApp sets the canvas's static menu state before reporting the pause, and destroyApp
 * clears the thread reference and saves records before exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class AIMS extends MIDlet {
  private Display display;
  private GameCanvas canvas;
  public boolean paused = false;

  //---------------------------------------------------------------------------
  public AIMS() {
  canvas = new GameCanvas(this);
  }
  
  //---------------------------------------------------------------------------
  public void startApp() throws MIDletStateChangeException {
  if (display == null) display = Display.getDisplay(this);
  display.setCurrent(canvas);
  // A new Thread is needed on each start, because a Java Thread cannot be started twice.
  GameCanvas.gameThread = new Thread(canvas);
  GameCanvas.gameThread.start();
  }
  
  //---------------------------------------------------------------------------
  public void pauseApp() {
  GameCanvas.menuCursor = 1;
  GameCanvas.state = 10;
  notifyPaused();
  }
  
  //---------------------------------------------------------------------------
  public void destroyApp(boolean unconditional) {
  GameCanvas.gameThread = null;
  canvas.saveRecords();
  notifyDestroyed();
  }
} // end class
