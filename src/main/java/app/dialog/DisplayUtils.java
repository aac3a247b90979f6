package app.dialog;

import android.content.Context;

import java.util.Date;

import m3.AppUtils;

/**
 * The date and MIME-type helpers of AppUtils under the names the item detail view uses.
 */
public final class DisplayUtils {
   public static String formatDate(Context context, Date date) {
      return AppUtils.formatDate(context, date);
   }

   public static String getMimeType(String path) {
      return AppUtils.guessMimeType(path);
   }
}
