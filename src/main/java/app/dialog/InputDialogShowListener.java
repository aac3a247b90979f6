/*
 * Sets the starting state of the positive button when the dialog appears: it is enabled only if
 * the shared EditText already holds text, so an empty starting line leaves it disabled until input
 * arrives.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Ref;

public final class InputDialogShowListener implements DialogInterface.OnShowListener {
   public final Ref.ObjectRef editRef;
   public final AlertDialog dialog;

   public InputDialogShowListener(AlertDialog dialog, Ref.ObjectRef editRef) {
      this.dialog = dialog;
      this.editRef = editRef;
   }

   @Override
   public final void onShow(DialogInterface dialogInterface) {
      // The text watcher reacts only to later edits, so without this step text present at opening
      // would leave the button in its default enabled state.
      View positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
      CharSequence text = ((EditText) this.editRef.element).getText();
      boolean enabled;
      if (text.length() > 0) {
         enabled = true;
      } else {
         enabled = false;
      }

      positiveButton.setEnabled(enabled);
   }
}
