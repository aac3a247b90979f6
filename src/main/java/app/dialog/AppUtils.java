package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateFormat;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Date;

public final class AppUtils {
   /**
    * Copies in 4096-byte chunks until read returns -1. Closing the wrappers also closes source and
    * target, and it flushes buffered output.
    */
   public static final void copyStream(FileInputStream source, OutputStream target) {
      try {
         BufferedInputStream input = null;
         BufferedOutputStream output = null;
         try {
            input = new BufferedInputStream(source);
            output = new BufferedOutputStream(target);
            byte[] buffer = new byte[4096];
            int count = 0;

            while (count != -1) {
               count = input.read(buffer, 0, 4096);
               if (count > -1) {
                  output.write(buffer, 0, count);
               }
            }
         } finally {
            if (input != null) {
               input.close();
            }

            if (output != null) {
               output.close();
            }
         }
      } catch (Throwable thrown) {
         // Any failure, including IOException, escapes unchecked. Because of the return type, the
         // call can be written as a throw statement.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Follows the locale's day, month and year order. For example, the order d, M, y gives the
    * pattern "EEEE, d MMM yyyy ". The trailing space is removed by the trim below.
    */
   public static final String formatDate(Context context, Date date) {
      char[] dateOrder = DateFormat.getDateFormatOrder(context);
      StringBuilder pattern = new StringBuilder();
      pattern.append("EEEE");
      pattern.append(", ");
      int count = dateOrder.length;

      for (int position = 0; position < count; position++) {
         char field = dateOrder[position];
         // Both cases are accepted for each field. Any other character in the order is ignored.
         if (field == 'y' || field == 'Y') {
            for (int repeat = 0; repeat < 4; repeat++) {
               pattern.append('y');
            }

            pattern.append(' ');
         } else if (field == 'm' || field == 'M') {
            for (int repeat = 0; repeat < 3; repeat++) {
               pattern.append('M');
            }

            pattern.append(' ');
         } else if (field == 'd' || field == 'D') {
            pattern.append("d ");
         }
      }

      String formatted = DateFormat.format(pattern.toString(), date.getTime()).toString();
      // Trim characters up to and including the space from both ends.
      int end = formatted.length() - 1;
      int start = 0;
      boolean startFound = false;

      while (start <= end) {
         char current = !startFound ? formatted.charAt(start) : formatted.charAt(end);
         boolean blank = current <= ' ';
         if (!startFound) {
            if (!blank) {
               startFound = true;
            } else {
               start++;
            }
         } else {
            if (!blank) {
               break;
            }

            end--;
         }
      }

      return formatted.subSequence(start, end + 1).toString();
   }

   public static final String guessMimeType(String url) {
      String extension = MimeTypeMap.getFileExtensionFromUrl(url);
      String mimeType = "";
      // A URL without a recognisable extension yields an empty string.
      if (extension == null) {
         return "";
      }

      String knownType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
      // The fixed suffix list is consulted only when MimeTypeMap does not know the extension. The
      // match is case-sensitive and uses the whole URL, so a query string defeats it. An unmatched
      // suffix returns "".
      if (knownType == null) {
         if (url.endsWith(".apk")) {
            mimeType = "application/vnd.android.package-archive";
         } else if (url.endsWith(".png")) {
            mimeType = "image/png";
         } else if (url.endsWith(".jpg")) {
            mimeType = "image/jpg";
         } else if (url.endsWith(".gif")) {
            mimeType = "image/gif";
         } else if (url.endsWith(".jpeg")) {
            mimeType = "image/jpeg";
         } else if (url.endsWith(".bmp")) {
            mimeType = "image/bmp";
         } else if (url.endsWith(".txt")) {
            mimeType = "text/plain";
         } else if (url.endsWith(".csv")) {
            mimeType = "text/csv";
         } else if (url.endsWith(".xml")) {
            mimeType = "text/xml";
         }
      } else {
         mimeType = knownType;
      }

      return mimeType;
   }

   @SuppressLint({"UseCompatLoadingForDrawables"})
   public static final Drawable getDrawableCompat(Context context, int id) {
      Drawable drawable;
      // Below API 22 the unthemed overload is used. From API 22 on, the context's theme is
      // applied.
      if (Build.VERSION.SDK_INT < 22) {
         drawable = context.getResources().getDrawable(id);
      } else {
         drawable = context.getResources().getDrawable(id, context.getTheme());
      }

      return drawable;
   }

   // Rethrows any throwable, checked or not, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
