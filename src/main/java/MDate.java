/**
 * A calendar date with a 0-based month, so 0 is January.
 */
public class MDate {
  public static final int GREATER = 1;
  public static final int LESS = 2;
  public static final int EQUAL = 3;

  public int day;
  public int month;
  public int year;

  // 0-based
  private static int DAYS_IN_MONTH[] = {
    31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
  };

  // day/month/year, with the month shown 1-based
  public String toDateString() {
    return day + "/" + (month + 1) + "/" + year;
  }

  /**
   * Parses the "day/month/year" form of toDateString. With other than three parts the fields are
   * left as they were, and a non-numeric part throws NumberFormatException.
   */
  public void setString(String dateString)
  {
    StringSplitter parser = new StringSplitter(dateString, "/");
    if (parser.count() != 3)
    {
      System.out.println("error in MDate.setString:" + dateString);
    }
    else
    {
      day = Integer.parseInt(parser.nextToken());
      month = Integer.parseInt(parser.nextToken());
      month--; // zero-offset
      year = Integer.parseInt(parser.nextToken());
    }
  }

  // compares this with another date, specified by d2.
  // returns GREATER if this is greater than d2, LESS if this is less than d2,
  // or EQUAL if the dates are equal.
  public int compare(MDate d2) {
    if (year > d2.year) {
      return GREATER;
    }
    if (d2.year > year) {
      return LESS;
    }
    if (month > d2.month) {
      return GREATER;
    }
    if (d2.month > month) {
      return LESS;
    }
    if (day > d2.day) {
      return GREATER;
    }
    if (d2.day > day) {
      return LESS;
    }
    return EQUAL;
  }

  /**
   * Steps one day at a time, rolling over month and year. A zero or negative numDays gives the
   * same date.
   */
  public MDate addDays(int numDays) {
    int yr, mo, dy, daysInMonth;
    yr = year;
    mo = month;
    dy = day;
    daysInMonth = daysInMonth(mo, yr);
    for (int i = 0; i < numDays; i++) {
      dy++;
      if (dy > daysInMonth) {
        dy = 1;
        mo++;
        if (mo >= 12) {
          mo = 0;
          yr++;
        }
        daysInMonth = daysInMonth(mo, yr);
      }
    }
    MDate result = new MDate();
    result.year = yr;
    result.month = mo;
    result.day = dy;
    return (result);
  }

  /**
   * Counts days forward from d2 to this date, or 0 if this is not later. From 30 Jan to 2 Feb the
   * result is 3.
   */
  public int daysSince(MDate d2) {
    int result;
    result = 0;
    MDate b = d2;
    while (compare(b) == GREATER) {
      result++;
      b = b.addDays(1);
    }
    return (result);
  }

  /**
   * month must be 0 to 11.
   */
  public static int daysInMonth(int month, int year) {
    int result = DAYS_IN_MONTH[month];
    // february (index 1) has 29 days when the year is divisible by 4.
    if (month == 1) {
      if (year % 4 == 0) {
        result = 29;
      }
    }
    return (result);
  }
}
