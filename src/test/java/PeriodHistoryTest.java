/*
 * Each test starts from empty record stores and a fresh PeriodHistory. The add helper stores a
 * first date and then one date per gap, each gap counted from the previous date.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Before;
import org.junit.Test;

public class PeriodHistoryTest {
  private PeriodHistory history;

  @Before
  public void emptyHistory() {
    Phone.boot(); // empty record stores
    history = new PeriodHistory();
  }

  private void add(MDate first, int[] gaps) {
    history.addEntry(first);
    for (int i = 0; i < gaps.length; i++) {
      first = first.addDays(gaps[i]);
      history.addEntry(first);
    }
  }

  @Test
  public void datesStayInOrderAndTheSameDateTwiceErasesIt() {
    history.addEntry(Phone.date(10, 2, 2026));
    history.addEntry(Phone.date(1, 0, 2026));
    history.addEntry(Phone.date(5, 1, 2026));
    // Adding a date already held returns 3 and removes it, so three adds leave two entries.
    assertEquals(3, history.addEntry(Phone.date(5, 1, 2026)));
    assertEquals(2, history.size);
    assertEquals("1/1/2026", history.entries[0].toDateString());
    assertEquals("10/3/2026", history.entries[1].toDateString());
  }

  @Test
  public void theAverageIs28UntilThreeDatesThenTheMeanOfGaps19To44() {
    add(Phone.date(1, 0, 2026), new int[] {40});
    history.recomputeAverage();
    // With only two dates the average stays 28, even though the gap is 40.
    assertEquals(28, history.averageInterval);
    history = new PeriodHistory();
    // Gaps 18 and 45 fall outside 19 to 44, so only 19 and 44 count: 63 / 2 is 31 in integer
    // division.
    add(Phone.date(1, 0, 2025), new int[] {18, 19, 44, 45});
    history.recomputeAverage();
    assertEquals((19 + 44) / 2, history.averageInterval);
  }

  @Test
  public void predictDatesFillsCandidatesUntilPastTheTargetMonth() {
    history.predictDates(2, 2026);
    assertEquals(0, history.candidateCount);
    history.addEntry(Phone.date(1, 0, 2026));
    history.predictDates(2, 2026);
    assertEquals(2, history.candidateCount); // 26/2 and 26/3, from the month before
    assertEquals("26/3/2026", history.candidates[1].toDateString());
    // Stepping 28 days from 1/1 gives 29/1, 26/2, 26/3 and then 23/4.
    assertEquals("23/4/2026", history.candidates[2].toDateString());
  }

  @Test(expected = RecordStoreNotOpenException.class)
  public void addingARecordToAClosedStoreFails() throws Exception {
    RecordStoreHelper store = new RecordStoreHelper("bwPeriod");
    store.addRecord("1/1/2026");
    store.close();
    // After close, adding a record throws RecordStoreNotOpenException.
    store.addRecord("2/1/2026");
  }
}
