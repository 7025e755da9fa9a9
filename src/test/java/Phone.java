import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Command;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/**
 * Test helper: runs bwMidlet in MicroEmulator's headless mode, presses its keys
 * and commands, and reads what its canvas paints.
 */
class Phone {
  static final int RED = 0xEC1818;
  static final int BRIGHT_GREEN = 0x00FF00;
  static final int MENU_TEXT = 0xCC00FF;

  static CalendarCanvas canvas;

  // a new emulator, with empty record stores, running bwMidlet
  static void boot() {
    Headless.main(new String[] {"--usesystemclassloader", "bwMidlet"});
  }

  // boots, saves the dates to "bwPeriod", starts the MIDlet again and waits past the splash
  static void start(MDate... dates) throws Exception {
    boot();
    if (dates.length > 0) {
      PeriodHistory history = new PeriodHistory();
      for (int i = 0; i < dates.length; i++) history.addEntry(dates[i]);
      history.saveEntries();
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }
    Thread.sleep(2000);
    // Fails with ClassCastException if the splash still shows after the wait.
    canvas = (CalendarCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
  }

  static void key(int gameAction) {
    // The canvas reacts to key codes, so the game action is first turned into this device's code.
    canvas.keyPressed(canvas.getKeyCode(gameAction));
    canvas.serviceRepaints(); // the host's own paint shares the canvas's buffer
  }

  // presses the soft key that holds the command with this label
  static void command(String label) {
    for (Object o : DeviceFactory.getDevice().getSoftButtons()) {
      Command c = ((SoftButton) o).getCommand();
      if (c != null && c.getLabel().equals(label)) {
        // The command reaches the MIDlet's listener as if its soft key were pressed, with the
        // canvas as the source.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, canvas);
        return;
      }
    }
    throw new AssertionError("no soft key holds " + label);
  }

  // the screen's pixels, as 0xRRGGBB
  static int[] screen() {
    int w = canvas.getWidth(), h = canvas.getHeight();
    Image image = Image.createImage(w, h);
    canvas.serviceRepaints();
    // Pending repaints finish first, so the offscreen image holds the canvas's current drawing.
    canvas.paint(image.getGraphics());
    int[] rgb = new int[w * h];
    image.getRGB(rgb, 0, w, 0, 0, w, h);
    // Alpha is dropped so pixels compare with the 0xRRGGBB constants above.
    for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xFFFFFF;
    return rgb;
  }

  static int count(int color) {
    int n = 0;
    int[] rgb = screen();
    for (int i = 0; i < rgb.length; i++) if (rgb[i] == color) n++;
    return n;
  }

  // the first screen row that holds the color, or -1
  static int firstRow(int color) {
    int[] rgb = screen();
    for (int i = 0; i < rgb.length; i++) if (rgb[i] == color) return i / canvas.getWidth();
    return -1;
  }

  // the height of a grid cell and of a text row: the canvas's font's
  static int cellHeight() {
    return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
  }

  // the fill of the date's cell in the month grid, just above its number
  static int cell(MDate d) {
    int cellHeight = cellHeight();
    // The grid is 7 columns of 16 pixels and 8 rows high, centred; days start two rows down.
    int originX = (canvas.getWidth() - 16 * 7) / 2;
    int originY = (canvas.getHeight() - cellHeight * 8) / 2;
    Calendar c = Calendar.getInstance();
    c.set(d.year, d.month, 1);
    // Sunday is column 0, as DAY_OF_WEEK counts Sunday as 1: when the 1st is a Wednesday (4), day
    // 1 gives i = 3 and day 5 gives i = 7, row 1, column 0.
    int i = d.day + c.get(Calendar.DAY_OF_WEEK) - 2;
    // One pixel below the cell's top, 8 pixels in, the middle of its 16.
    return screen()[(originY + cellHeight * (2 + i / 7) + 1) * canvas.getWidth() + originX + i % 7 * 16 + 8];
  }

  static MDate date(int day, int month, int year) {
    MDate d = new MDate();
    d.day = day;
    d.month = month;
    d.year = year;
    return d;
  }

  static MDate today() {
    Calendar c = Calendar.getInstance();
    // Calendar counts months from 0, as MDate does.
    return date(c.get(Calendar.DATE), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
  }
}
