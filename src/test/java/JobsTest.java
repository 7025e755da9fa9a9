/*
 * Tests drive bwMidlet through the Phone helper. Each test first boots a fresh emulator with
 * Phone.start, which can also save dates to "bwPeriod" first and which sets the Phone.canvas field
 * that every other helper reads. Each test then presses game-action keys and soft-key commands. It
 * checks either pixel colours read back from the canvas or the dates that a new PeriodHistory
 * loads from storage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test a job: bwMidlet running in MicroEmulator, worked through its keys and commands.
 */
public class JobsTest {

  @Test
  public void aKeyOnTheTitleOpensTheMenu() throws Exception {
    Phone.start();
    // Right after the splash, no pixel has the menu text colour.
    assertEquals(0, Phone.count(Phone.MENU_TEXT));
    Phone.key(Canvas.LEFT);
    assertTrue(Phone.count(Phone.MENU_TEXT) > 0);
  }

  @Test
  public void theMenuWrapsAndSelectOpensTheHighlightedScreen() throws Exception {
    Phone.start();
    Phone.command("Select");
    int first = Phone.firstRow(Phone.BRIGHT_GREEN);
    Phone.key(Canvas.UP);
    // Moving up from the top item wraps the highlight to the bottom one, 60 pixels lower, and down
    // wraps it back.
    assertEquals(first + 60, Phone.firstRow(Phone.BRIGHT_GREEN)); // on "Help"
    Phone.key(Canvas.DOWN);
    assertEquals(first, Phone.firstRow(Phone.BRIGHT_GREEN));
    Phone.command("Select");
    assertTrue(Phone.count(0xCCCCFF) > 0); // Add/Erase Date
  }

  @Test
  public void fireRecordsAndErasesTheDayUnderTheCursor() throws Exception {
    MDate today = Phone.today();
    Phone.start();
    // FIRE opens the menu, FIRE again opens its first item, and the third FIRE records the day
    // under the cursor, which the test expects to start on today.
    Phone.key(Canvas.FIRE);
    Phone.key(Canvas.FIRE);
    Phone.key(Canvas.FIRE);
    // A new PeriodHistory reads what the MIDlet stored, so this checks the saved record and not
    // the screen's state.
    PeriodHistory stored = new PeriodHistory();
    assertEquals(1, stored.size);
    assertEquals(today.toDateString(), stored.entries[0].toDateString());
    assertEquals(Phone.RED, Phone.cell(today));

    // Select on the same day removes it again: nothing stays stored and the cell loses its red.
    Phone.command("Select");
    assertEquals(0, new PeriodHistory().size);
    assertFalse(Phone.RED == Phone.cell(today));

    for (int i = 0; i < 5; i++) Phone.key(Canvas.UP); // onto the month name
    Phone.key(Canvas.FIRE);
    assertEquals(0, new PeriodHistory().size);
    // LEFT on the month name steps back one month, and DOWN returns to the grid. The month check
    // uses (month + 11) % 12, so today's month 0 expects 11.
    Phone.key(Canvas.LEFT);
    Phone.key(Canvas.DOWN);
    Phone.key(Canvas.FIRE);
    stored = new PeriodHistory();
    assertEquals(1, stored.size);
    assertEquals((today.month + 11) % 12, stored.entries[0].month);
  }

  @Test
  public void theCalendarMarksRecordedAndPredictedDays() throws Exception {
    MDate first = Phone.today();
    first.day = 1;
    Phone.start(first);
    // The date passed to start is already stored. FIRE, DOWN, FIRE opens the menu's second item,
    // where that stored day shows red.
    Phone.key(Canvas.FIRE);
    Phone.key(Canvas.DOWN);
    Phone.key(Canvas.FIRE);
    assertEquals(Phone.RED, Phone.cell(first));
    assertEquals(Phone.BRIGHT_GREEN, Phone.cell(first.addDays(14)));

    // With one stored date the average is 28, so predictions fall every 28 days. This finds the
    // first one past this month, which one RIGHT brings on screen.
    MDate predicted = first.addDays(28);
    while (predicted.month == first.month) predicted = predicted.addDays(28);
    Phone.key(Canvas.RIGHT);
    assertEquals(Phone.RED, Phone.cell(predicted));

    MDate later = Phone.date(1, first.month, first.year + 10); // past 120 predicted dates
    while (predicted.compare(later) == MDate.LESS) predicted = predicted.addDays(28);
    // With the RIGHT above, this makes 120 presses, moving ten years on to the month whose first
    // day "later" marks.
    for (int i = 1; i < 120; i++) Phone.key(Canvas.RIGHT);
    assertEquals(Phone.RED, Phone.cell(predicted));
  }

  @Test
  public void averageDaysShowsTheMeanGapAndARowADate() throws Exception {
    MDate first = Phone.date(1, 0, 2026);
    Phone.start(first, first.addDays(30), first.addDays(60));
    // The two gaps of 30 days give a mean of 30.
    assertEquals(30, new PeriodHistory().averageInterval);
    Phone.key(Canvas.FIRE);
    // UP twice from the top item wraps to the second-to-last item.
    Phone.key(Canvas.UP);
    Phone.key(Canvas.UP);
    Phone.key(Canvas.FIRE);
    int[] screen = Phone.screen();
    int width = Phone.canvas.getWidth();
    int rowHeight = Phone.cellHeight();
    for (int row = 0; row < 4; row++) { // the dates' rows begin under the average
      boolean written = false;
      // Each band starts 5 pixels down and covers rowHeight screen lines from text row 2 + row.
      // The loop runs over pixel indices, so each band's start and end are multiplied by the
      // width.
      for (int i = (5 + rowHeight * (2 + row)) * width; i < (5 + rowHeight * (3 + row)) * width; i++) {
        written |= screen[i] != 0xFFFFFF;
      }
      // Three dates write rows 0 to 2, and row 3 stays all white.
      assertEquals("row " + row, row < 3, written);
    }
  }

  @Test
  public void helpOpensAndScrolls() throws Exception {
    Phone.start();
    Phone.key(Canvas.FIRE);
    // UP wraps to the last item before FIRE opens it.
    Phone.key(Canvas.UP);
    Phone.key(Canvas.FIRE);
    assertEquals(0, Phone.count(Phone.MENU_TEXT));
    Phone.key(Canvas.DOWN);
    Phone.key(Canvas.UP);
    assertEquals(0, Phone.count(Phone.MENU_TEXT));
    assertEquals(0, Phone.count(Phone.BRIGHT_GREEN));
  }

  @Test
  public void exitGoesBackToTheMenuThenEndsTheMidlet() throws Exception {
    Phone.start();
    Phone.key(Canvas.FIRE);
    Phone.key(Canvas.FIRE);
    // The first Exit leaves the calendar for the menu, and the second ends the MIDlet.
    Phone.command("Exit");
    assertTrue(Phone.count(Phone.MENU_TEXT) > 0);
    Phone.command("Exit");
    assertFalse(MIDletBridge.getCurrentMIDlet() instanceof bwMidlet);
  }

  @Test
  public void datesStoredInOneRunAreLoadedInTheNext() throws Exception {
    MDate first = Phone.today();
    first.day = 1;
    MDate second = first.addDays(1);
    // The dates are given newest first, yet they load oldest first.
    Phone.start(second, first);
    PeriodHistory loaded = new PeriodHistory();
    assertEquals(2, loaded.size);
    assertEquals(first.toDateString(), loaded.entries[0].toDateString());
    assertEquals(second.toDateString(), loaded.entries[1].toDateString());
    Phone.key(Canvas.FIRE);
    Phone.key(Canvas.FIRE);
    assertEquals(Phone.RED, Phone.cell(first));
    assertEquals(Phone.RED, Phone.cell(second));
  }
}
