public class PeriodHistory
{
  private final static int CAPACITY = 120;  // capacity of the period history
  public MDate entries[] = new MDate[CAPACITY];
  public MDate candidates[] = new MDate[CAPACITY];
  public int candidateCount = 0;
  public int size = 0;

  // default period length in days
  public int averageInterval = 28;

  public PeriodHistory() {
    loadEntries();
    // The average depends on the loaded entries, so it must run after loadEntries.
    recomputeAverage();
  }

  private void clearEntries() {
    size = 0;
    for (int i=0; i< entries.length; i++) entries[i] = null;
  }

  //
  // Recompute the average period
  //
  public void recomputeAverage() {
    int sum = 0;
    int count = 0;

    // Fewer than three dates give fewer than two gaps, so the default of 28 is used.
    if (size < 3) {
       averageInterval = 28;
       return;
    }

    // iterate from the latest date
    for (int i = size-1; i >= 0; i--) {
      if (i > 0) {
         int delta = entries[i].daysSince(entries[i-1]);
         // Only gaps of 19 to 44 days count; gaps of 28 and 31 give 29, since integer division
         // floors 59/2.
         if (delta > 18 && delta < 45) {
            sum = sum +delta;
            count = count + 1;
         }
      }
    }

    // If no gap falls in range, the previous average is kept.
    if (sum > 0 && count > 0) {
      averageInterval = sum/count;
    }
  }

  //
  // Fill the candidates list with predicted dates,
  // every (averageInterval) days after the last period date,
  // from the month before the target month
  // until the end of the target month is reached.
  //
  public void predictDates(int month, int year) {
    candidateCount = 0;
    if (size == 0 ) return;
    MDate targetDate = new MDate();
    targetDate.year = year;
    targetDate.month = month;
    targetDate.day = MDate.daysInMonth(month, year);

    // first predicted date
    candidates[0] = entries[size-1].addDays(averageInterval);

    // this could be the case where there is latest target month... no need to predict it.
    if (entries[0].compare(targetDate) == MDate.GREATER) return;

    // skip the predicted dates before the month before the target month
    while ((year - candidates[0].year) * 12 + month - candidates[0].month > 1) {
       candidates[0] = candidates[0].addDays(averageInterval);
    }

    // add new candidates
    int p = 0;
    candidateCount++;
    while (true) {
       candidates[p+1] = candidates[p].addDays(averageInterval);
       p++;
       // The first date past the target month stays in the array but is not counted.
       if (candidates[p].compare(targetDate) == MDate.GREATER) return;
       candidateCount++;
    }
  }

  //
  // Add latest period date
  //
  public int addEntry(MDate period) {
    int result;
    if (size == 0) {
      entries[0] = period;
      size++;
      return 1;
    }

    // Two spare slots keep makeRoom's write to entries[size] in bounds; at this size a repeated
    // date is not removed either.
    if (size >= (CAPACITY-2)) return 1;  // keep the list within CAPACITY

    // find postion to insert entry
    for (int i=0; i< size; i++) {
      result = entries[i].compare(period);
      // Entries stay oldest first: the new date goes before the first later one.
      if (result == MDate.GREATER) {
         makeRoom(i);
         entries[i] = period;
         size++;
         return 1;
      } else if (result == MDate.EQUAL) { // same date already stored
         removeEntry(i);    // removes old period entry
         size--;
         // Return 3 marks removal of a repeated date; every other path returns 1.
         return 3;
      }
    }
    entries[size] = period;   // sits to the end of list
    size++;
    return 1;
  }

  //
  // make empty space for new entry
  //
  private void makeRoom(int p ) {
    for (int i=size-1; i>=p; i--) {  // move to next element
      entries[i+1] = entries[i];
    }
  }

  private void removeEntry(int p) {
    for (int i = p; i < (size -1); i++) {
      entries[i] = entries[i+1];
    }
  }

  public void saveEntries() {
    String w = "";
    for(int i=0; i<size; i++){
      w +=  entries[i].toDateString();
      if (i != (size - 1))
         w+=";";
    }

    try {
      RecordStoreHelper store = new RecordStoreHelper("bwPeriod"); // open DB
      // Record IDs start at 1, so record 1 must exist before setRecord can replace it.
      if (store.getRecordCount() ==0) {
        store.addRecord("");  // create the record that holds the periods
      }
      store.setRecord(1,w);
      store.close();
    } catch (Exception e) {
      System.out.println("exe in PeriodHistory.save:"+e);
    }
  }

  public void loadEntries() {  // call this only once when created
    clearEntries();
    try {
      RecordStoreHelper store = new RecordStoreHelper("bwPeriod"); // open DB
      if (store.getRecordCount() ==0) {
      } else {
        String r = new String(store.getRecord(1));

        StringSplitter st = new StringSplitter(r, ";");
        while (st.hasMoreTokens()) {
          String token = st.nextToken();
          entries[size] = new MDate();
          entries[size].setString(token);
          size++;
        }
      }
      store.close();
    } catch (Exception e) {
      System.out.println("exe in PeriodHistory.load:"+e);
    }
  }


}
