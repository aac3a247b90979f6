/*
 * Calendar whose text form is year/month/day hour:minute:second. Every part after the year is
 * padded to two digits and the hour uses the 24-hour clock, so 3 pm prints as "15".
 */
package app.dialog;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class TimestampCalendar extends GregorianCalendar {
   @Override
   public final String toString() {
      Locale locale = Locale.US;
      String pattern = "%d/%02d/%02d %02d:%02d:%02d";
      // Month is zero-based, so 2 prints as "03". Locale.US keeps the digits ASCII.
      Object[] fields = new Object[]{this.get(YEAR), this.get(MONTH) + 1, this.get(DAY_OF_MONTH), this.get(HOUR_OF_DAY), this.get(MINUTE), this.get(SECOND)};
      String text = String.format(locale, pattern, Arrays.copyOf(fields, fields.length));
      return text;
   }
}
