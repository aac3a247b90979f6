package app.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Keeps the positive button enabled exactly while the edited text is non-empty and rechecks after
 * every change, so deleting the last character disables it again.
 */
public final class LineEditTextWatcher implements TextWatcher {
   public final AlertDialog dialog;

   public LineEditTextWatcher(AlertDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      View positiveButton = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
      boolean enabled;
      // A null Editable counts as empty.
      if (editable == null || editable.length() <= 0) {
         enabled = false;
      } else {
         enabled = true;
      }

      positiveButton.setEnabled(enabled);
   }

   /**
    * The other two callbacks have nothing to do, but TextWatcher requires them.
    */
   @Override
   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence text, int start, int before, int count) {
   }
}
