/*
 * Extracts the attachment of the first ListDisplayItem passed in, in the background, through the
 * owner fragment's store, into the app's external files directory. It points the fragment's
 * attachmentFile at that directory joined with the item's display text. Any exception is returned
 * instead of thrown, so onPostExecute either shows the error or calls the fragment's
 * openAttachment.
 */
package app.ui;

import android.content.Context;

import app.task.ProgressTask;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class CopyAttachmentTask extends ProgressTask {
   public final ItemDetailFragment owner;

   public CopyAttachmentTask(ItemDetailFragment owner, androidx.fragment.app.FragmentActivity activity, String status) {
      super(activity, status);
      this.owner = owner;
   }

   @Override
   public final Exception doInBackground(Object[] params) {
      // execute must be given a ListDisplayItem array, or this cast fails; only element 0 is used.
      ListDisplayItem[] displayItems = (ListDisplayItem[]) params;
      ItemDetailFragment fragment = this.owner;
      Intrinsics.checkNotNullParameter(displayItems, "params");

      Exception exception;
      try {
         PiFileStore store = fragment.getViewModel().piFileStore;
         Context ctx = fragment.requireContext();
         ListDisplayItem displayItem = displayItems[0];
         Intrinsics.checkNotNull(displayItem);
         long itemID = displayItem.itemID;
         File filesDir = fragment.requireContext().getExternalFilesDir((String)null);
         Intrinsics.checkNotNull(filesDir);
         store.extractAttachment(ctx, itemID, filesDir);
         File targetDir = fragment.requireContext().getExternalFilesDir((String)null);
         displayItem = displayItems[0];
         Intrinsics.checkNotNull(displayItem);
         // openAttachment reads this field, so it must be set before the task returns without
         // error.
         fragment.attachmentFile = new File(targetDir, displayItem.dispText);
         exception = null;
      } catch (Exception ex) {
         exception = ex;
      }

      // A null result tells onPostExecute the copy worked.
      return exception;
   }

   @Override
   public final void onPostExecute(Object result) {
      Exception error = (Exception)result;
      ItemDetailFragment fragment = this.owner;
      if (error != null) {
         ShowErrorKt.showError(error, fragment.requireContext(), 0);
      } else {
         fragment.openAttachment();
      }

   }
}
