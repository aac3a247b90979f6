package app.dialog;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class TimestampCalendar extends GregorianCalendar {
   @Override
   public final String toString() {
      Locale locale = Locale.US;
      String pattern = "%d/%02d/%02d %02d:%02d:%02d";
      // These are the Calendar field numbers for year, month, day of month, 24-hour hour, minute
      // and second. Month is zero-based, so 2 prints as "03". Locale.US keeps the digits ASCII.
      Object[] fields = new Object[]{this.get(1), this.get(2) + 1, this.get(5), this.get(11), this.get(12), this.get(13)};
      String text = String.format(locale, pattern, Arrays.copyOf(fields, fields.length));
      return text;
   }
}
