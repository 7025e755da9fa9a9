/*
 * Splits a string into tokens all at once, when the object is built, and keeps them in a Vector. A
 * cursor then returns the tokens in order, so hasMoreTokens should be checked before each
 * nextToken.
 */
import java.util.Vector;

/**
 * Splits a string into tokens separated by a delimiter.
 */
public class StringSplitter {

   private Vector tokens;
   private int position = 0;

   public static void main(String[] args) {
      StringSplitter s = new StringSplitter("0123,5,78,,1", ",");
      System.out.println("Count : " + s.count());
      while (s.hasMoreTokens()) {
         System.out.println(s.nextToken());
      }
   }

   public StringSplitter(String string, String delimiter) {
      tokens = split(string, delimiter);
   }

   public int count() {
      return tokens.size();
   }

   public String nextToken() {
      return tokens.elementAt(position++).toString();
   }

   public boolean hasMoreTokens() {
      if (position >= count()) {
         return false;
      }else{
         return true;
      }
   }

   private static Vector split(String string, String delimiter) {
      Vector result = new Vector();
      int delimiterLength = delimiter.length();
      int stringLength = string.length();
      int a = 0;
      int b = 0;
      // An empty delimiter yields no tokens at all, rather than looping forever.
      if (delimiter.length() == 0) {
         return result;
      }
      while ( (b + delimiterLength) <= stringLength) {
         String substring = string.substring(b, b + delimiterLength);
         // Example: "0123,5,78,,1" with "," gives "0123", "5", "78", "", "1"; two adjacent
         // delimiters produce an empty token.
         if (substring.equals(delimiter)) {
            result.addElement(string.substring(a, b));
            b = b + delimiterLength;
            a = b;
         } else {
            b++;
         }
      }
      // The rest after the last delimiter is always added, so an empty input gives one empty
      // token.
      result.addElement(string.substring(a));
      return result;
   }
}
