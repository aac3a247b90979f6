package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.briderio.pifile.R;

import java.util.LinkedHashMap;

import app.ui.DialogClickListener;
import app.ui.DialogClickListener2;

public final class LineEditDialogFragment extends DialogFragment {
   public static final int DEFAULT_REQUEST;
   /**
    * Cleared after the superclass call in J.
    */
   public final LinkedHashMap savedValues;

   static {
      DEFAULT_REQUEST = 0;
   }

   public LineEditDialogFragment() {
      this.savedValues = new LinkedHashMap();
   }

   @Override
   public final void J() {
      super.J();
      this.savedValues.clear();
   }

   @Override
   public final Dialog g0(Bundle savedInstanceState) {
      e3.k_2 holder = new e3.k_2<>();
      c2.b_2 builder = new c2.b_2(Z());
      AlertController.AlertParams params = builder.a;
      // The edit view is kept in the holder so the click and show listeners can read it after the
      // dialog is built.
      View view = LayoutInflater.from(params.a).inflate(R.layout.lineedit, null);
      View editView = view.findViewById(R.id.lineedit);
      holder.c = editView;
      ((EditText) editView).setHint(this.Y().getString("Hint"));
      // Text from the arguments is applied only on first creation. After recreation the restored
      // edit is kept.
      if (savedInstanceState == null) {
         ((EditText) holder.c).setText(this.Y().getString("LineText"));
      }

      ((EditText) holder.c).requestFocus();
      params.r = view;
      builder.l(R.string.ok, new DialogClickListener(3, holder, this));
      builder.j(new DialogClickListener2(5));
      AlertDialog dialog = builder.a();
      ((EditText) holder.c).addTextChangedListener(new LineEditTextWatcher(dialog));
      Window window = dialog.getWindow();
      if (window != null) {
         // Mode 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard opens with the dialog.
         window.setSoftInputMode(5);
      }

      dialog.setOnShowListener(new InputDialogShowListener(dialog, holder));
      dialog.setOnDismissListener(new DialogDismissListener(this));
      return dialog;
   }
}
