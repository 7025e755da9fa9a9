/*
 * Draws a period diary on a double-buffered canvas and runs it as a state machine: a splash
 * screen, a title, a four-item menu, a day grid for adding dates, a month view with marks, a list
 * with the average interval, and a scrolling help image. The thread started by startThread calls
 * updateSplash every 100 ms, which moves from splash to title. After that, keyPressed and
 * commandAction change state and call repaint. paint draws the current state into buffer through
 * bufferGraphics and then copies buffer to the screen, so the drawing helpers only work on the
 * off-screen image. The key handlers and the drawing code share the cursor fields, monthFocus and
 * the diary.
 */
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas with a menu, a period calendar, the average period length and help.
 */
public class CalendarCanvas
  extends Canvas
  implements Runnable, CommandListener {




  private Command exitCommand = new Command("Exit", Command.EXIT, 99);
  /**
   * Select is attached in the menu and add/erase screens and removed in the display, average and
   * help screens; commandsAdded records which, so paint calls addCommand or removeCommand only on
   * a change.
   */
  private Command selectCommand = new Command("Select", Command.OK, 1);
  private bwMidlet midlet;
  private int width, height;
  /**
   * Off-screen image the size of the canvas; every screen is drawn here and copied to the display
   * in paint.
   */
  private Image buffer;
  private Graphics bufferGraphics;
  private static final int STATE_TITLE = 0;
  private static final int STATE_MENU = 1;
  private static final int STATE_ADD_ERASE = 2;
  private static final int STATE_DISPLAY_CALENDAR = 3;
  private static final int STATE_AVERAGE_DAYS = 4;
  private static final int STATE_HELP = 5;
  private static final int STATE_SPLASH = 7;
  /**
   * Starts at the splash screen; updateSplash switches it to STATE_TITLE after about 1.2 seconds
   * of frames.
   */
  private int state = STATE_SPLASH;
  private int splashCounter = 0;
  private static final int MENU_ITEM_ADD = 0;
  private static final int MENU_ITEM_DISPLAY = 1;
  /**
   * 0 puts the add/erase cursor on the day grid; 1 puts it on the month header, where left and
   * right change the month.
   */
  private int monthFocus = 0;
  private Image titleImage;
  private Image helpImage;
  private Image helpBuffer;
  private Image beyondImage;
  private Image startupImage;
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                                  Font.SIZE_SMALL);
  /**
   * Seven 16-pixel columns make the grid 112 pixels wide; rows take the font height.
   */
  private int cellWidth = 16;
  private int cellHeight = font.getHeight();
  private int originY, originX;
  /**
   * Month is 0-based as in Calendar.MONTH, so it indexes the month names and MDate.daysInMonth
   * directly.
   */
  private int cursorDay, cursorMonth, cursorYear;
  private int menuIndex = MENU_ITEM_ADD;
  private PeriodHistory diary = new PeriodHistory();
  /**
   * Number of the last diary entries skipped by the average list, kept between 0 and diary.size.
   */
  private int scrollOffset = 0;
  private int helpScroll = 0;
  /**
   * Largest help scroll step; each step shifts the help image up 10 pixels, so 15 allows 150
   * pixels.
   */
  private int helpMaxScroll = 15;
  private boolean commandsAdded = false;

  /**
   * Select is attached here, so commandsAdded starts true; the listener and midlet are set before
   * initialize sizes the buffer and loads the images.
   */
  public CalendarCanvas(bwMidlet m) {
    addCommand(exitCommand);
    addCommand(selectCommand);
    commandsAdded = true;
    setCommandListener(this);
    midlet = m;
    initialize();
  }

  /**
   * Starts the frame loop in run; called from bwMidlet.startApp.
   */
  public void startThread() {
    (new Thread(this)).start();
  }

  public void pause() {
  }



  /**
   * Sizes the off-screen buffer to the canvas, loads the four images, centres the grid and puts
   * the cursor on today. On an IOException it returns before helpBuffer, the origins and the
   * cursor are set, so they keep their defaults of null and 0.
   */
  private void initialize() {
    width = getWidth();
    height = getHeight();
    buffer = Image.createImage(width, height);
    bufferGraphics = buffer.getGraphics();
    try {
      startupImage = Image.createImage("/startup.png");
      helpImage = Image.createImage("/help.png");
      titleImage = Image.createImage("/title.png");
      beyondImage = Image.createImage("/beyondw.png");
    }
    catch (IOException e) {
      e.printStackTrace();
      return;
    }
    helpBuffer = Image.createImage(width, height);
    System.out.println("CanvasWidth:" + width);
    System.out.println("CanvasHeight:" + height);
    // The grid needs 8 rows: the month header, the weekday letters and six week rows. With a
    // 208-pixel height and 13-pixel rows, originY = (208 - 104) / 2 = 52; with a 176-pixel width,
    // originX = (176 - 112) / 2 = 32.
    originY = (height - cellHeight * 8) / 2;
    originX = (width - cellWidth * 7) / 2;
    // A screen smaller than the grid gives a negative origin; clamping pins the grid to the
    // top-left corner instead.
    if (originY < 0) {
      originY = 0;
    }
    if (originX < 0) {
      originX = 0 ;
    }
    Calendar calendar = Calendar.getInstance();
    cursorDay = calendar.get(Calendar.DATE);
    cursorMonth = calendar.get(Calendar.MONTH);
    cursorYear = calendar.get(Calendar.YEAR);
  }

  // frame loop, drives the splash screen
  public void run() {
    long startTime, endTime;
    try {
      // The loop runs until the thread is interrupted; once state has left STATE_SPLASH, each pass
      // still calls updateSplash, which then draws nothing.
      while (true) {
        long framePeriodMillis = 100;  // 10 frames per second
        startTime = System.currentTimeMillis();
        updateSplash();
        endTime = System.currentTimeMillis();
        // Sleeps only for what is left of the 100 ms frame, so a slow frame starts the next one at
        // once.
        if (endTime - startTime < framePeriodMillis) {
          synchronized (this) {
            Thread.sleep(framePeriodMillis - (endTime - startTime));
          }
        } // sleep thread
      } // loop
    } // try
    catch (InterruptedException e) {
      System.out.println("exec in run:" + e);
    }
  } // run





  /**
   * Paints the startup image centred, as a 120 by 40 image, on white and forces it to the screen.
   * splashCounter is tested before it is incremented, so the switch to the title happens on the
   * twelfth frame, when the counter reads 11.
   */
  private void updateSplash() {
     if (state == STATE_SPLASH) {
      bufferGraphics.setColor(0xFFFFFF);
      bufferGraphics.fillRect(0, 0, width, height);
      bufferGraphics.drawImage(startupImage, (width - 120) / 2, (height - 40) / 2,
                               Graphics.TOP | Graphics.LEFT);
      if (splashCounter++ > 10) {
        state = STATE_TITLE;
        splashCounter = 0;
      }
      // serviceRepaints blocks until paint has run, which copies the freshly drawn buffer to the
      // screen.
      repaint();
      serviceRepaints();
    }
  }



  /**
   * Dispatches on state; in STATE_SPLASH no branch matches, so only the buffer drawn by
   * updateSplash is copied. Every branch draws into buffer, and the last line copies it to g at
   * the origin.
   */
  public void paint(Graphics g) {
    if (state == STATE_TITLE) {
      bufferGraphics.setColor(0xffffff);
      bufferGraphics.fillRect(0, 0, width, height);
      // The title image is placed at the grid origin, and the second image sits near the bottom
      // edge, offset as if it were 100 pixels wide.
      bufferGraphics.drawImage(titleImage, originX, originY, Graphics.TOP
                               | Graphics.LEFT);
      bufferGraphics.drawImage(beyondImage, (width - 100) / 2, height - 10, Graphics.TOP
                               | Graphics.LEFT);
    }
    else if (state == STATE_MENU) {
      if (!commandsAdded) {
        addCommand(selectCommand);
        commandsAdded = true;
      }
      bufferGraphics.setColor(0xffffff);
      bufferGraphics.fillRect(0, 0, width, height);
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                               Font.SIZE_SMALL);
      bufferGraphics.setFont(font);
      String str = "Show Average Days";
      // The widest label sets both the shared left edge of all four labels and the width of the
      // highlight box, so every label starts at the same x.
      int headMaxWidth = font.stringWidth(str);
      int x = centerX(font, str);
      int y = originY;
      bufferGraphics.setColor(0xcc00ff);
      str = "Add/Erase Date";
      bufferGraphics.drawString(str, x + 1, y, Graphics.TOP | Graphics.LEFT);
      str = "Display Calendar";
      bufferGraphics.drawString(str, x + 1, y + 20, Graphics.TOP | Graphics.LEFT);
      str = "Show Average Days";
      bufferGraphics.drawString(str, x + 1, y + 40, Graphics.TOP | Graphics.LEFT);
      str = "Help";
      bufferGraphics.drawString(str, x + 1, y + 60, Graphics.TOP | Graphics.LEFT);
      bufferGraphics.setColor(0x00ff00);
      // The box for item n starts 5 pixels above its label row at y + 20 * n; for example,
      // menuIndex 2 gives a box from originY + 35 to originY + 55 around the label at originY +
      // 40.
      bufferGraphics.drawRect(x, y + 20 * menuIndex - 5, headMaxWidth + 2, 20);
    }
    else if (state == STATE_ADD_ERASE) {
      if (!commandsAdded) {
        addCommand(selectCommand);
        commandsAdded = true;
      }
      bufferGraphics.setColor(0xCCCCFF);
      bufferGraphics.fillRect(0, 0, width, height);
      drawCalendar();
    }
    else if (state == STATE_DISPLAY_CALENDAR) {
      if (commandsAdded) {
        removeCommand(selectCommand);
        commandsAdded = false;
      }
      bufferGraphics.setColor(0xCCCCFF);
      bufferGraphics.fillRect(0, 0, width, height);
      drawCalendar();
    }
    else if (state == STATE_AVERAGE_DAYS) {
      if (commandsAdded) {
        removeCommand(selectCommand);
        commandsAdded = false;
      }
      bufferGraphics.setColor(0xffffff);
      bufferGraphics.fillRect(0, 0, width, height);
      drawAverageDays();
    }
    else if (state == STATE_HELP) {
      if (commandsAdded) {
        removeCommand(selectCommand);
        commandsAdded = false;
      }
      drawHelp();
    }
    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  }






  /**
   * Draws the month header, the weekday row and a six-week grid for cursorMonth and cursorYear
   * into the buffer, then fills marked days, writes the day numbers and finally draws the cursor
   * or the month arrows. Fills come before the numbers so the numbers stay visible on coloured
   * cells.
   */
  private void drawCalendar() {
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                             Font.SIZE_SMALL);
    bufferGraphics.setFont(font);
    String months[] = {
      "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
      "Oct", "Nov", "Dec"
    };
    Calendar calendar = Calendar.getInstance();
    // Day 1 is set so DAY_OF_WEEK is read for the first of the shown month; it is 1 for Sunday,
    // matching the S M T W T F S column order.
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    calendar.set(Calendar.MONTH, cursorMonth);
    calendar.set(Calendar.YEAR, cursorYear);
    int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
    calendar.set(Calendar.DAY_OF_MONTH, cursorDay); // move back to cursor
    bufferGraphics.setColor(0x000000);
    bufferGraphics.fillRect(originX, originY, cellWidth * 7, cellHeight);
    bufferGraphics.setColor(0xffffc8);
    bufferGraphics.drawString(months[cursorMonth], originX + 25, originY
                              + 1, Graphics.TOP | Graphics.LEFT);
    bufferGraphics.drawString(cursorYear + "", originX + 60, originY + 1,
                              Graphics.TOP | Graphics.LEFT);
    bufferGraphics.setColor(0x111111);
    bufferGraphics.drawRect(originX, originY, cellWidth * 7, cellHeight);

    // Print out the week days
    String weekDays[] = {
      "S", "M", "T", "W", "T", "F", "S"
    };
    int weekDaysY = originY + cellHeight;
    for (int i = 0; i < 7; i++) {
      int fx = originX + i * cellWidth;
      bufferGraphics.setColor(0xffffc8);
      bufferGraphics.fillRect(fx, weekDaysY, cellWidth, cellHeight);
      bufferGraphics.setColor(0x111111);
      bufferGraphics.drawString(weekDays[i], fx + 2, weekDaysY + 2, Graphics.TOP
                                | Graphics.LEFT);
      bufferGraphics.setColor(0x111111);
      bufferGraphics.drawRect(fx, weekDaysY, cellWidth, cellHeight);
    }
    // Draw the empty day grid
    int daysInMonth;
    for (int i = 0; i < 6; i++) {
      for (int j = 0; j < 7; j++) {
        int fx = originX + j * cellWidth;
        int fy = originY + cellHeight * 2 + i * cellHeight;
        bufferGraphics.setColor(0xffffc8);
        bufferGraphics.fillRect(fx, fy, cellWidth, cellHeight);
        bufferGraphics.setColor(0x111111);
        bufferGraphics.drawRect(fx, fy, cellWidth, cellHeight);
      }
    }
    daysInMonth = MDate.daysInMonth(cursorMonth, cursorYear);
    // In add/erase mode only the recorded dates of the shown month are filled, with no period or
    // fertile marks.
    if (state == STATE_ADD_ERASE) {
      for (int i = 0; i < diary.size; i++) {
        int d, m, y;
        d = diary.entries[i].day;
        m = diary.entries[i].month;
        y = diary.entries[i].year;
        // mark each recorded day of the shown month
        if (y == cursorYear && m == cursorMonth) {
          fillDayCell(d, firstDayOfWeek, 236, 24, 24);
        }
      }
    }
    else if (state == STATE_DISPLAY_CALENDAR) {
      // find the month this is before the current month.
      int m, y;
      // Previous month with year rollover: cursorMonth 0 gives m = 11 and y = cursorYear - 1. Its
      // length is needed to carry the marks of a late start date into the shown month.
      m = cursorMonth - 1;
      if (m < 0) {
        m = 11;
        y = cursorYear - 1;
      }
      else {
        y = cursorYear;
      }
      int daysInMonthBefore = MDate.daysInMonth(m, y);
      // Each entry in the shown month gets its own fill plus the period and fertile marks inside
      // the month; an entry in the previous month only adds the marks that run past that month's
      // end. Later fills overwrite earlier ones, so candidates, drawn after entries, show on
      // overlapping days.
      for (int j = 0; j < diary.size; j++) {
        int d, m2, y2;
        d = diary.entries[j].day;
        m2 = diary.entries[j].month;
        y2 = diary.entries[j].year;
        if (y2 == cursorYear && m2 == cursorMonth) {
          fillDayCell(d, firstDayOfWeek, 236, 24, 24); // bright red for a recorded day
          drawPeriodMarks(d, firstDayOfWeek, daysInMonth, false);
          drawFertileMarks(d, firstDayOfWeek, daysInMonth, false);
        }
        if (y2 == y && m2 == m) {
          drawPeriodMarks(d, firstDayOfWeek, daysInMonthBefore, true);
          drawFertileMarks(d, firstDayOfWeek, daysInMonthBefore, true);
        }
      }
      // The same marking is repeated for diary.candidates; the callers run
      // diary.predictDates(cursorMonth, cursorYear) when the shown month changes.
      for (int j = 0; j < diary.candidateCount; j++) {
        int d, m2, y2;
        d = diary.candidates[j].day;
        m2 = diary.candidates[j].month;
        y2 = diary.candidates[j].year;
        if (y2 == cursorYear && m2 == cursorMonth) {
          fillDayCell(d, firstDayOfWeek, 236, 24, 24);
          drawPeriodMarks(d, firstDayOfWeek, daysInMonth, false);
          drawFertileMarks(d, firstDayOfWeek, daysInMonth, false);
        }
        if (y2 == y && m2 == m) {
          drawPeriodMarks(d, firstDayOfWeek, daysInMonthBefore, true);
          drawFertileMarks(d, firstDayOfWeek, daysInMonthBefore, true);
        }
      }
    }
    // Day i goes to cell index i + firstDayOfWeek - 2, at column index % 7 and row index / 7. For
    // a month starting on a Wednesday (firstDayOfWeek 4), day 1 lands in column 3 of row 0 and day
    // 5 in column 0 of row 1.
    for (int i = 1; i <= daysInMonth; i++) {
      int fx = originX + (i + firstDayOfWeek - 2) % 7 * cellWidth;
      int fy = originY + cellHeight * 2 + (i + firstDayOfWeek - 2) / 7 *
          cellHeight;
      bufferGraphics.setColor(0x1F1FFF);
      bufferGraphics.drawString("" + i, fx + 2, fy + 2, Graphics.TOP
                                | Graphics.LEFT);
    }

    if (state == STATE_ADD_ERASE) {
      // Cursor Drawing
      if (monthFocus == 0) {
        // The cursor rectangle uses the same cell formula as the day numbers and is drawn last, so
        // its red outline sits over the grid lines.
        int fx = originX + (cursorDay + firstDayOfWeek - 2) % 7 * cellWidth;
        int fy = originY + cellHeight * 2 + (cursorDay + firstDayOfWeek - 2) /
            7 * cellHeight;
        bufferGraphics.setColor(0xff1111);
        bufferGraphics.drawRect(fx, fy, cellWidth, cellHeight);
      }
      else {
        bufferGraphics.setColor(0xff1111);
        bufferGraphics.drawString("<", originX + 18, originY + 1, Graphics.TOP
                                  | Graphics.LEFT);
        // The arrows and box are spaced by the width of "DEC", so they bracket the three-letter
        // month name drawn at originX + 25.
        bufferGraphics.drawString(">", originX + 27 + font.stringWidth("DEC"),
                                  originY + 1, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawRect(originX + 24, originY, font.stringWidth("DEC"),
                                cellHeight);
      }
    }
    else {
      // Outside add/erase the arrows always show, since left and right in the display view change
      // the month.
      bufferGraphics.setColor(0xff1111);
      bufferGraphics.drawString("<", originX + 18, originY + 1, Graphics.TOP
                                | Graphics.LEFT);
      bufferGraphics.drawString(">", originX + 27 + font.stringWidth("DEC"),
                                originY + 1, Graphics.TOP | Graphics.LEFT);
      bufferGraphics.drawRect(originX + 24, originY, font.stringWidth("DEC"),
                              cellHeight);
    }
  }






  /**
   * Colours the cell of day d with the same position formula as drawCalendar, then redraws its
   * dark outline, which the fill would otherwise cover. d is expected in 1 to the number of days
   * in the shown month, and firstDayOfWeek must be that month's.
   */
  private void fillDayCell(int d, int firstDayOfWeek, int r, int g, int b) {
    int fx = originX + (d + firstDayOfWeek - 2) % 7 * cellWidth;
    int fy = originY + cellHeight * 2 + ( (d + firstDayOfWeek - 2) / 7 *
                                         cellHeight);
    bufferGraphics.setColor(r, g, b);
    bufferGraphics.fillRect(fx, fy, cellWidth, cellHeight); // fill day number
    bufferGraphics.setColor(0x111111);
    bufferGraphics.drawRect(fx, fy, cellWidth, cellHeight); // shows each cell
  }






  /**
   * Shades the four days after start day d in falling intensity. With beforeMonth false, only days
   * still inside the shown month are drawn. With beforeMonth true, d belongs to the previous
   * month, and only days past its end are drawn, shifted by its length: d = 29 in a 31-day
   * previous month gives d + 3 = 32 and d + 4 = 33, so days 1 and 2 of the shown month are shaded.
   */
  private void drawPeriodMarks(int d, int firstDayOfWeek, int daysInMonth,
                               boolean beforeMonth) {
    if (beforeMonth == false) {
      if (d + 1 <= daysInMonth) {
        fillDayCell(d + 1, firstDayOfWeek, 255, 120, 120);
        // fill 2nd day of the period
      }
      if (d + 2 <= daysInMonth) {
        fillDayCell(d + 2, firstDayOfWeek, 255, 130, 130);
      }
      if (d + 3 <= daysInMonth) {
        fillDayCell(d + 3, firstDayOfWeek, 255, 204, 204);// fill 4th & 5th of the period
      }
      if (d + 4 <= daysInMonth) {
        fillDayCell(d + 4, firstDayOfWeek, 255, 204, 204);
      }
    }
    else {
      if (d + 1 > daysInMonth) {
        fillDayCell(d + 1 - daysInMonth, firstDayOfWeek, 255, 120, 120);
      }
      if (d + 2 > daysInMonth) {
        fillDayCell(d + 2 - daysInMonth, firstDayOfWeek, 255, 130, 130);
      }
      if (d + 3 > daysInMonth) {
        fillDayCell(d + 3 - daysInMonth, firstDayOfWeek, 255, 204, 204); // fill 4th & 5th
      }
      if (d + 4 > daysInMonth) {
        fillDayCell(d + 4 - daysInMonth, firstDayOfWeek, 255, 204,
                    204);
      }
    }
  }






  // marks the days 11 to 15 after the start day, day 14 in bright green
  private void drawFertileMarks(int d, int firstDayOfWeek, int daysInMonth,
                                boolean beforeMonth) {
    // As in drawPeriodMarks, beforeMonth decides whether offsets stay inside the month or wrap
    // from the previous one. For example, d = 25 in a 30-day previous month wraps d + 11 = 36 to
    // day 6 and puts the bright green d + 14 on day 9.
    if (beforeMonth == false) {
      if (d + 11 <= daysInMonth) {
        fillDayCell(d + 11, firstDayOfWeek, 207, 253, 204);
      }
      if (d + 12 <= daysInMonth) {
        fillDayCell(d + 12, firstDayOfWeek, 207, 253, 204);
      }
      if (d + 13 <= daysInMonth) {
        fillDayCell(d + 13, firstDayOfWeek, 207, 253, 204);
      }
      if (d + 14 <= daysInMonth) {
        fillDayCell(d + 14, firstDayOfWeek, 0, 255, 0);
      }
      if (d + 15 <= daysInMonth) {
        fillDayCell(d + 15, firstDayOfWeek, 207, 253, 204);
      }
    }
    else {
      if (d + 11 > daysInMonth) {
        fillDayCell(d + 11 - daysInMonth, firstDayOfWeek, 207, 253, 204);
      }
      if (d + 12 > daysInMonth) {
        fillDayCell(d + 12 - daysInMonth, firstDayOfWeek, 207, 253, 204);
      }
      if (d + 13 > daysInMonth) {
        fillDayCell(d + 13 - daysInMonth, firstDayOfWeek, 207, 253, 204);
      }
      if (d + 14 > daysInMonth) {
        fillDayCell(d + 14 - daysInMonth, firstDayOfWeek, 0, 255, 0);
      }
      if (d + 15 > daysInMonth) {
        fillDayCell(d + 15 - daysInMonth, firstDayOfWeek, 207, 253, 204);
      }
    }
  }






  /**
   * Writes the heading and diary.averageInterval on the first two text rows, then lists entries
   * from the last one backwards, each with the day count from the entry before it at x = originX +
   * 100. scrollOffset skips that many entries from the end.
   */
  private void drawAverageDays() {
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                             Font.SIZE_SMALL);
    bufferGraphics.setFont(font);
    int row = 0;
    String str;
    bufferGraphics.setColor(0xcc00ff);
    str = "Average Period Length";
    bufferGraphics.drawString(str, centerX(font, str), 0, Graphics.TOP
                              | Graphics.LEFT);
    str = diary.averageInterval + " Days";
    bufferGraphics.drawString(str, centerX(font, str), cellHeight, Graphics.TOP
                              | Graphics.LEFT);
    // Rows that fit below the two heading rows; the break fires only when row exceeds this, so
    // visLines + 1 entries show. With a 208-pixel height and 13-pixel rows, visLines is 14 and 15
    // entries are listed.
    int visLines = (height - cellHeight * 2) / cellHeight;
    for (int i = diary.size - 1 - scrollOffset; i >= 0; i--) {
      if (row > visLines) {
        break;
      }
      bufferGraphics.drawString(diary.entries[i].toDateString(), originX + 5,
                                5 + cellHeight * 2 + row * cellHeight,
                                Graphics.TOP | Graphics.LEFT);
      if (i > 0) { // number of days between this entry and the one before it
        // daysSince steps the earlier date forward one day at a time while this date is later, so
        // it returns 0 when this entry is not after the previous one.
        int daysSince = diary.entries[i].daysSince(diary.entries[i - 1]);
        bufferGraphics.drawString("" + daysSince, originX + 100,
                                  5 + cellHeight * 2 + row * cellHeight,
                                  Graphics.TOP | Graphics.LEFT);
      }
      row++;
    }
  }






  /**
   * Clears helpBuffer to white so no earlier offset shows through, draws the help image into it
   * shifted up 10 pixels per helpScroll step, then copies helpBuffer into the main buffer, centred
   * as if 120 pixels wide. Any exception, such as helpBuffer being left null by a failed image
   * load, is printed, and the frame is left as it was.
   */
  private void drawHelp() {
    try {
      Graphics g = helpBuffer.getGraphics();
      g.setColor(0xffffff);
      g.fillRect(0, 0, helpBuffer.getWidth(), helpBuffer.getHeight());
      g.drawImage(helpImage, 0, -10 * helpScroll, Graphics.TOP | Graphics.LEFT);
      bufferGraphics.drawImage(helpBuffer, (width - 120) / 2, 0, Graphics.TOP
                               | Graphics.LEFT);
    }
    catch (Exception e) {
      System.out.println("exe in drawHelp:" + e);
    }
  }





  /**
   * Returns the x that centres str on the canvas, or 0 when the text is as wide as the canvas or
   * wider, so long text starts at the left edge instead of a negative x.
   */
  private int centerX(Font font, String str) {
    int stringWidth = font.stringWidth(str);
    int x;
    if (stringWidth >= width) {
      x = 0;
    }
    else {
      x = (width - stringWidth) / 2;
    }
    return x;
  }






  /**
   * Puts the cursor on today's date; the add/erase and display screens call this when they open.
   */
  private void resetToToday() {
    Calendar d = Calendar.getInstance();
    cursorDay = d.get(Calendar.DATE);
    cursorMonth = d.get(Calendar.MONTH);
    cursorYear = d.get(Calendar.YEAR);
  }

  /**
   * Moves menuIndex through the four items with wrap-around (up from 0 gives 3, down from 3 gives
   * 0) and opens the item on FIRE. Key code 0 skips the switch but still repaints; any other
   * unmapped game action returns without repainting.
   */
  private void handleMenuKey(int keyCode) {
    if (keyCode != 0) {
      switch (getGameAction(keyCode)) {
        case UP:
          menuIndex--;
          if (menuIndex < 0) {
            menuIndex = 3;
          }
          break;
        case DOWN:
          menuIndex++;
          if (menuIndex == 4) {
            menuIndex = MENU_ITEM_ADD;
          }
          break;
        case FIRE:
          selectMenuItem();
          break;
          // ignore anything else
        default:
          return;
      }
    }
    repaint();
  }

  /**
   * Moves the add/erase cursor. Up and down jump a week only when the target day exists; up from
   * the first week moves focus to the month header, and down brings it back. Left and right step a
   * day with wrap-around within the month or, with the header focused, change the month and roll
   * the year at January and December.
   */
  private void handleCalendarKey(int keyCode) {
    if (keyCode != 0) {
      switch (getGameAction(keyCode)) {
        case UP:
          if (monthFocus == 0) {
            // For example, from day 5, up would give -2, so focus moves to the month header
            // instead.
            if (cursorDay - 7 >= 1) {
              cursorDay -= 7;
            }
            else {
              monthFocus = 1;
            }
          }
          drawCalendar();
          break;
        case DOWN:
          if (monthFocus == 1) {
            monthFocus = 0;
          }
          else {
            if (cursorDay + 7 <= MDate.daysInMonth(cursorMonth, cursorYear)) {
              cursorDay += 7;
            }
          }
          drawCalendar();
          break;
        case LEFT:
          if (monthFocus == 0) {
            cursorDay--;
            // Left from day 1 wraps to the last day of the month, for example 29 for February in a
            // year divisible by 4.
            if (cursorDay == 0) {
              cursorDay = MDate.daysInMonth(cursorMonth, cursorYear);
            }
          }
          else {
            cursorMonth--;
            if (cursorMonth < 0) {
              cursorMonth = 11;
              cursorYear--;
            }
          }
          drawCalendar();
          break;
        case RIGHT:
          if (monthFocus == 0) {
            cursorDay++;
            if (cursorDay > MDate.daysInMonth(cursorMonth, cursorYear)) {
              cursorDay = 1;
            }
          }
          else {
            cursorMonth++;
            if (cursorMonth >= 12) {
              cursorMonth = 0;
              cursorYear++;
            }
          }
          drawCalendar();
          break;
        case FIRE:
          toggleDate();
          break;
        default:
          return;
      }
      repaint();
    }
  }

  /**
   * Left and right change the shown month with year rollover; diary.predictDates runs for the new
   * month before drawing, so the candidate marks follow it.
   */
  private void handleDisplayKey(int keyCode) {
    if (keyCode != 0) {
      switch (getGameAction(keyCode)) {
        case LEFT:
          cursorMonth--;
          if (cursorMonth < 0) {
            cursorMonth = 11;
            cursorYear--;
          }
          diary.predictDates(cursorMonth, cursorYear);
          drawCalendar();
          break;
        case RIGHT:
          cursorMonth++;
          if (cursorMonth >= 12) {
            cursorMonth = 0;
            cursorYear++;
          }
          diary.predictDates(cursorMonth, cursorYear);
          drawCalendar();
          break;
        default:
          return;
      }
      repaint();
    }
  }

  /**
   * Up and down keep scrollOffset within 0 to diary.size; at diary.size, the list loop in
   * drawAverageDays starts at index -1 and lists nothing.
   */
  private void handleAverageKey(int keyCode) {
    if (keyCode != 0) {
      switch (getGameAction(keyCode)) {
        case UP:
          scrollOffset--;
          if (scrollOffset < 0) {
            scrollOffset = 0;
          }
          drawAverageDays();
          break;
        case DOWN:
          scrollOffset++;
          if (scrollOffset > diary.size) {
            scrollOffset = diary.size;
          }
          break;
        default:
          return;
      }
      repaint();
    }
  }

  /**
   * Keeps helpScroll within 0 to helpMaxScroll; drawHelp turns each step into a 10-pixel shift.
   */
  private void handleHelpKey(int keyCode) {
    if (keyCode != 0) {
      switch (getGameAction(keyCode)) {
        case UP:
          helpScroll--;
          if (helpScroll < 0) {
            helpScroll = 0;
          }
          break;
        case DOWN:
          helpScroll++;
          if (helpScroll > helpMaxScroll) {
            helpScroll = helpMaxScroll;
          }
          break;
        default:
          return;
      }
      repaint();
    }
  }




  /**
   * Routes each key to the handler for the current screen. On the title, any key opens the menu;
   * during the splash, keys are ignored.
   */
  public void keyPressed(int keyCode) {
    switch (state) {
      case STATE_TITLE :
        showMenu();
        repaint();
        break;
      case STATE_MENU :
        handleMenuKey(keyCode);
        break;
      case STATE_ADD_ERASE :
        handleCalendarKey(keyCode);
        break;
      case STATE_DISPLAY_CALENDAR :
        handleDisplayKey(keyCode);
        break;
      case STATE_AVERAGE_DAYS :
        handleAverageKey(keyCode);
        break;
      case STATE_HELP :
        handleHelpKey(keyCode);
        break;
      default :
        return;
    }
  }

  /** called when key is released */
  public void keyReleased(int keyCode) {
  }





  /**
   * Exit returns to the menu from any other screen, including splash and title, and ends the
   * MIDlet only from the menu. Select acts only on the title, menu and add/erase screens;
   * elsewhere it falls through to the repaint.
   */
  public void commandAction(Command c, Displayable s) {
    if (c == exitCommand) {
      if (state != STATE_MENU) {
        state = STATE_MENU;
      }
      else {
        midlet.exit();
      }
    }
    else if (c == selectCommand) {
      switch (state) {
        case STATE_TITLE :
          showMenu();
          break;
        case STATE_MENU :
          selectMenuItem();
          break;
        case STATE_ADD_ERASE :
          toggleDate();
          break;
      }
    }
    repaint();
  }

  private void showMenu() {
    state = STATE_MENU;
  }

  /**
   * Items 0 and 1 reset the cursor to today; item 0 also returns focus to the day grid, and item 1
   * calls diary.predictDates for today's month before its first paint. Item 3 reopens help at the
   * top.
   */
  private void selectMenuItem() {
    if (menuIndex == MENU_ITEM_ADD) {
      resetToToday();
      state = STATE_ADD_ERASE;
      monthFocus = 0;
    }
    else if (menuIndex == MENU_ITEM_DISPLAY) {
      resetToToday();
      state = STATE_DISPLAY_CALENDAR;
      diary.predictDates(cursorMonth, cursorYear);
    }
    else if (menuIndex == 2) {
      state = STATE_AVERAGE_DAYS;
    }
    else if (menuIndex == 3) {
      state = STATE_HELP;
      helpScroll = 0;
    }
  }

  /**
   * Passes the cursor date to diary.addEntry, then calls saveEntries and recomputeAverage in that
   * order. Nothing happens while the month header has focus, since the cursor then selects a month
   * rather than a day.
   */
  private void toggleDate() {
    if (monthFocus != 0) {
      return;
    }
    MDate md = new MDate();
    md.day = cursorDay;
    md.month = cursorMonth;
    md.year = cursorYear;
    diary.addEntry(md);
    diary.saveEntries();
    diary.recomputeAverage();
  }


}
