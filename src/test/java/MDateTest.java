/*
 * Checks MDate values built with Phone.date. The month field counts from 0 there, while
 * toDateString writes it from 1, so month 0 of 2025 prints as "/1/2025".
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MDateTest {

  @Test
  public void compareLooksAtYearThenMonthThenDay() {
    MDate d = Phone.date(15, 5, 2025);
    assertEquals(MDate.GREATER, d.compare(Phone.date(20, 11, 2024)));
    assertEquals(MDate.LESS, d.compare(Phone.date(1, 6, 2025)));
    assertEquals(MDate.GREATER, d.compare(Phone.date(14, 5, 2025)));
    assertEquals(MDate.EQUAL, d.compare(Phone.date(15, 5, 2025)));
  }

  @Test
  public void addDaysCrossesMonthYearAndLeapFebruary() {
    assertEquals("1/2/2025", Phone.date(31, 0, 2025).addDays(1).toDateString());
    assertEquals("2/1/2026", Phone.date(31, 11, 2025).addDays(2).toDateString());
    assertEquals("29/2/2024", Phone.date(28, 1, 2024).addDays(1).toDateString());
    assertEquals("1/3/2025", Phone.date(28, 1, 2025).addDays(1).toDateString());
  }

  @Test
  public void daysSinceCountsForwardOnly() {
    assertEquals(31, Phone.date(1, 0, 2026).daysSince(Phone.date(1, 11, 2025)));
    // A later start date gives 0, not a negative count.
    assertEquals(0, Phone.date(1, 11, 2025).daysSince(Phone.date(1, 0, 2026)));
  }

  @Test
  public void setStringReadsBackToDateString() {
    MDate d = new MDate();
    d.setString(Phone.date(9, 11, 2026).toDateString());
    assertEquals(MDate.EQUAL, d.compare(Phone.date(9, 11, 2026)));
    // A string without a year leaves the year 2026 from the previous set in place, as the expected
    // EQUAL shows.
    d.setString("9/12");
    assertEquals(MDate.EQUAL, d.compare(Phone.date(9, 11, 2026)));
  }
}
