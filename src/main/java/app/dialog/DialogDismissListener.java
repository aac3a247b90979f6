/*
 * When the dialog is dismissed, switches the fragment's dialog window to the always-hidden soft
 * input mode, which reverses the always-visible mode that LineEditDialogFragment sets when it
 * builds the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
   public final LineEditDialogFragment fragment;

   public DialogDismissListener(LineEditDialogFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      Dialog dialog = this.fragment.getDialog();
      // The fragment may have no dialog and the dialog may have no window; in either case nothing
      // is changed.
      if (dialog != null) {
         Window window = dialog.getWindow();
         if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
         }
      }
   }
}
