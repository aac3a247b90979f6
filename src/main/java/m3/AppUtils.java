package m3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.webkit.MimeTypeMap;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import com.briderio.pifile.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public class AppUtils {
   /**
    * The icon table. A stored icon number (ImageID and DefaultImageID of collections, categories
    * and items, 0 to 145) is an index into it, and the icon picker shows the icons in this order.
    */
   public static final int[] iconIds = new int[]{
         R.drawable.icon_000, R.drawable.icon_001, R.drawable.icon_002, R.drawable.icon_003, R.drawable.icon_004, R.drawable.icon_005,
         R.drawable.icon_006, R.drawable.icon_007, R.drawable.icon_008, R.drawable.icon_009, R.drawable.icon_010, R.drawable.icon_011,
         R.drawable.icon_012, R.drawable.icon_013, R.drawable.icon_014, R.drawable.icon_015, R.drawable.icon_016, R.drawable.icon_017,
         R.drawable.icon_018, R.drawable.icon_019, R.drawable.icon_020, R.drawable.icon_021, R.drawable.icon_022, R.drawable.icon_023,
         R.drawable.icon_024, R.drawable.icon_025, R.drawable.icon_026, R.drawable.icon_027, R.drawable.icon_028, R.drawable.icon_029,
         R.drawable.icon_030, R.drawable.icon_031, R.drawable.icon_032, R.drawable.icon_033, R.drawable.icon_034, R.drawable.icon_035,
         R.drawable.icon_036, R.drawable.icon_037, R.drawable.icon_038, R.drawable.icon_039, R.drawable.icon_040, R.drawable.icon_041,
         R.drawable.icon_042, R.drawable.icon_043, R.drawable.icon_044, R.drawable.icon_045, R.drawable.icon_046, R.drawable.icon_047,
         R.drawable.icon_048, R.drawable.icon_049, R.drawable.icon_050, R.drawable.icon_051, R.drawable.icon_052, R.drawable.icon_053,
         R.drawable.icon_054, R.drawable.icon_055, R.drawable.icon_056, R.drawable.icon_057, R.drawable.icon_058, R.drawable.icon_059,
         R.drawable.icon_060, R.drawable.icon_061, R.drawable.icon_062, R.drawable.icon_063, R.drawable.icon_064, R.drawable.icon_065,
         R.drawable.icon_066, R.drawable.icon_067, R.drawable.icon_068, R.drawable.icon_069, R.drawable.icon_070, R.drawable.icon_071,
         R.drawable.icon_072, R.drawable.icon_073, R.drawable.icon_074, R.drawable.icon_075, R.drawable.icon_076, R.drawable.icon_077,
         R.drawable.icon_078, R.drawable.icon_079, R.drawable.icon_080, R.drawable.icon_081, R.drawable.icon_082, R.drawable.icon_083,
         R.drawable.icon_084, R.drawable.icon_085, R.drawable.icon_086, R.drawable.icon_087, R.drawable.icon_088, R.drawable.icon_089,
         R.drawable.icon_090, R.drawable.icon_091, R.drawable.icon_092, R.drawable.icon_093, R.drawable.icon_094, R.drawable.icon_095,
         R.drawable.icon_096, R.drawable.icon_097, R.drawable.icon_098, R.drawable.icon_099, R.drawable.icon_100, R.drawable.icon_101,
         R.drawable.icon_102, R.drawable.icon_103, R.drawable.icon_104, R.drawable.icon_105, R.drawable.icon_106, R.drawable.icon_107,
         R.drawable.icon_108, R.drawable.icon_109, R.drawable.icon_110, R.drawable.icon_111, R.drawable.icon_112, R.drawable.icon_113,
         R.drawable.icon_114, R.drawable.icon_115, R.drawable.icon_116, R.drawable.icon_117, R.drawable.icon_118, R.drawable.icon_119,
         R.drawable.icon_120, R.drawable.icon_121, R.drawable.icon_122, R.drawable.icon_123, R.drawable.icon_124, R.drawable.icon_125,
         R.drawable.icon_126, R.drawable.icon_127, R.drawable.icon_128, R.drawable.icon_129, R.drawable.icon_130, R.drawable.icon_131,
         R.drawable.icon_132, R.drawable.icon_133, R.drawable.icon_134, R.drawable.icon_135, R.drawable.icon_136, R.drawable.icon_137,
         R.drawable.icon_138, R.drawable.icon_139, R.drawable.icon_140, R.drawable.icon_141, R.drawable.icon_142, R.drawable.icon_143,
         R.drawable.icon_144, R.drawable.icon_145
   };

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
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
         drawable = context.getResources().getDrawable(id);
      } else {
         drawable = context.getResources().getDrawable(id, context.getTheme());
      }

      return drawable;
   }

   /**
    * The pairs' values must be types a Bundle can hold.
    */
   @SafeVarargs
   public static final Bundle bundleOf(Pair<String, ?>... pairs) {
      return BundleKt.bundleOf(pairs);
   }

   /**
    * Delivers the result through the fragment's parent FragmentManager to the listener registered
    * under the same key.
    */
   public static final void setFragmentResult(Fragment fragment, String requestKey, Bundle result) {
      FragmentKt.setFragmentResult(fragment, requestKey, result);
   }

   /**
    * The listener, a (String, Bundle) -> Unit, is called with the key and the result Bundle. A later
    * registration under the same key replaces it.
    */
   @SuppressWarnings("unchecked")
   public static final void setFragmentResultListener(Fragment fragment, String requestKey, Function2 listener) {
      FragmentKt.setFragmentResultListener(fragment, requestKey, listener);
   }

   /**
    * Closes the resource after a use that ended with cause, or normally when cause is null. A
    * failure to close is added to cause as suppressed, so the original failure is the one that
    * propagates.
    */
   public static final void closeFinally(Closeable closeable, Throwable cause) {
      if (closeable == null) {
         return;
      }

      if (cause == null) {
         try {
            closeable.close();
         } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
         }
      } else {
         try {
            closeable.close();
         } catch (Throwable thrown) {
            cause.addSuppressed(thrown);
         }
      }
   }

   /**
    * Cancelled together with the view model when it is cleared.
    */
   public static final CoroutineScope getViewModelScope(ViewModel viewModel) {
      return ViewModelKt.getViewModelScope(viewModel);
   }

   /**
    * Starts the suspending block at once in the scope's own context (for a view model scope, the
    * main thread).
    */
   public static final Job launch(CoroutineScope scope,
         Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block) {
      return BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
   }

   /**
    * The tint goes to a mutated wrapper, so other users of the same drawable keep their colour.
    */
   public static final Drawable tintDrawable(Drawable drawable, int color) {
      Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
      DrawableCompat.setTint(wrapped, color);
      return wrapped;
   }

   /**
    * An empty or one-element list is replaced by an immutable one; a longer list is returned as it
    * is.
    */
   public static final <T> List<T> readOnlyList(List<T> list) {
      switch (list.size()) {
         case 0:
            return Collections.emptyList();
         case 1:
            return Collections.singletonList(list.get(0));
         default:
            return list;
      }
   }

   /**
    * The initial capacity of a hash map that holds expectedSize entries without resizing at the
    * default load factor of 0.75.
    */
   public static final int capacityFor(int expectedSize) {
      if (expectedSize < 3) {
         return expectedSize + 1;
      }

      if (expectedSize < 1 << 30) {
         return (int) ((float) expectedSize / 0.75F + 1.0F);
      }

      return Integer.MAX_VALUE;
   }

   /**
    * Searches the first size entries of keys, which must be sorted ascending. Returns the index of
    * key, or, when it is absent, the bitwise complement of the index where it would be inserted.
    */
   public static final int binarySearch(int size, int key, int[] keys) {
      int low = 0;
      int high = size - 1;

      while (low <= high) {
         int middle = (low + high) >>> 1;
         int value = keys[middle];
         if (value < key) {
            low = middle + 1;
         } else if (value > key) {
            high = middle - 1;
         } else {
            return middle;
         }
      }

      return ~low;
   }

   // Rethrows any throwable, checked or not, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
