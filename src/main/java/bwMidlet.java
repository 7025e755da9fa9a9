/*
 * Creates the display and the calendar canvas as fields when the MIDlet is built; startApp shows
 * the canvas and starts its frame thread. pauseApp and destroyApp both call canvas.pause, and
 * exit, called from the canvas menu, runs destroyApp and then notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * bwMidlet calls the constructor and starts the canvas thread running
 */
public class bwMidlet
  extends MIDlet {
  private Display display = Display.getDisplay(this);
  private CalendarCanvas canvas = new CalendarCanvas(this);

  protected void startApp() throws MIDletStateChangeException {
    System.out.println("In StartApp");
    display.setCurrent(canvas);
    canvas.startThread();
  }

  protected void pauseApp() {
    canvas.pause();
  }

  protected void destroyApp(boolean unconditional)
    throws MIDletStateChangeException {
    System.out.println("In destoryApp");
    canvas.pause();
  }

  public void exit() {
    try {
      destroyApp(false);
    }
    catch (MIDletStateChangeException e) {
    }
    notifyDestroyed();
  }
}
