/*
 * Checks that StringSplitter keeps the empty token between two adjacent delimiters and that an
 * empty delimiter yields zero tokens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StringSplitterTest {

  @Test
  public void emptyTokensAreKept() {
    StringSplitter s = new StringSplitter("0123,5,78,,1", ",");
    // Four commas give five tokens, one of them empty.
    assertEquals(5, s.count());
    String[] expected = {"0123", "5", "78", "", "1"};
    for (int i = 0; i < expected.length; i++) assertEquals(expected[i], s.nextToken());
    assertFalse(s.hasMoreTokens());
  }

  @Test
  public void anEmptyDelimiterGivesNoTokens() {
    assertEquals(0, new StringSplitter("1/2/2026", "").count());
  }
}
