/*
 * Linkify match filter that decides whether a candidate phone-number match becomes a link.
 */
package app.dialog;

import android.text.util.Linkify;

import kotlin.text.StringsKt;

public final class PhoneMatchFilter implements Linkify.MatchFilter {
   // Accepts formatted numbers that start with a digit, '+' or '(' and hold at least five digits.
   @Override
   public final boolean acceptMatch(CharSequence text, int start, int end) {
      String match = text.subSequence(start, end).toString();
      // Formatted means the match begins with '+' or contains '(' or '-' anywhere: "555-0123"
      // qualifies, while the bare "5550123" is rejected however many digits it has.
      boolean formatted = StringsKt.startsWith(match, "+", false)
            || StringsKt.contains(match, "(", false)
            || StringsKt.contains(match, "-", false);

      if (formatted && (Character.isDigit(text.charAt(start)) || text.charAt(start) == '+' || text.charAt(start) == '(')) {
         int digits = 0;

         for (int position = start; position < end; position++) {
            // Because of the short-circuit, ++digits runs only for digit characters; "+1-23"
            // reaches 3 and is rejected.
            if (Character.isDigit(text.charAt(position)) && ++digits >= 5) {
               return true;
            }
         }
      }

      return false;
   }
}
