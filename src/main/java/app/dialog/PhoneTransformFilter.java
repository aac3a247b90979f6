/*
 * Turns the matched phone text into the link target by keeping only the '+' signs and digits of
 * the whole match, so "+1 (555) 010-9999" becomes "+15550109999".
 */
package app.dialog;

import android.text.util.Linkify;

import java.util.regex.Matcher;

public final class PhoneTransformFilter implements Linkify.TransformFilter {
   @Override
   public final String transformUrl(Matcher match, String url) {
      StringBuilder buffer = new StringBuilder();
      String group = match.group();
      int length = group.length();

      for (int position = 0; position < length; position++) {
         char current = group.charAt(position);
         if (current == '+' || Character.isDigit(current)) {
            buffer.append(current);
         }
      }

      String result = buffer.toString();
      return result;
   }
}
