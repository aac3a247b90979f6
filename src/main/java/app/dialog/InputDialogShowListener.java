package app.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public final class InputDialogShowListener implements DialogInterface.OnShowListener {
   public final e3.k_2 control;
   public final AlertDialog dialog;

   public InputDialogShowListener(AlertDialog dialog, e3.k_2 control) {
      this.dialog = dialog;
      this.control = control;
   }

   @Override
   public final void onShow(DialogInterface dialogInterface) {
      int request = LineEditDialogFragment.DEFAULT_REQUEST;
      View positiveButton = this.dialog.e.k;
      CharSequence text = ((EditText) this.control.c).getText();
      boolean enabled;
      if (text.length() > 0) {
         enabled = true;
      } else {
         enabled = false;
      }

      positiveButton.setEnabled(enabled);
   }
}
