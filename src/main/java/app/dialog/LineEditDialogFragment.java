/*
 * Builds a one-line text entry dialog from the lineedit layout, with hint and starting text taken
 * from the "Hint" and "LineText" arguments and with OK and cancel buttons. A Ref.ObjectRef shares
 * the EditText with the OK listener and the show listener. The text watcher and the show listener
 * together keep OK enabled only while the text is non-empty. The keyboard is requested visible
 * when the window opens and hidden again on dismissal.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.briderio.pifile.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.LinkedHashMap;

import app.ui.DialogClickListener;
import app.ui.CancelButtonListener;
import kotlin.jvm.internal.Ref;

public final class LineEditDialogFragment extends DialogFragment {
   public final LinkedHashMap savedValues;


   public LineEditDialogFragment() {
      this.savedValues = new LinkedHashMap();
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      this.savedValues.clear();
   }

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      Ref.ObjectRef editRef = new Ref.ObjectRef<>();
      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
      // Inflating with the builder's context gives the views the dialog's Material theme; the
      // parent stays null because setView attaches the root.
      View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.lineedit, null);
      View editView = view.findViewById(R.id.lineedit);
      editRef.element = editView;
      ((EditText) editView).setHint(this.requireArguments().getString("Hint"));
      // On recreation the restored view state brings back what the user typed, so the argument
      // text is set only on first creation.
      if (savedInstanceState == null) {
         ((EditText) editRef.element).setText(this.requireArguments().getString("LineText"));
      }

      ((EditText) editRef.element).requestFocus();
      builder.setView(view);
      builder.setPositiveButton(R.string.ok, new DialogClickListener(3, editRef, this));
      builder.setNegativeButton(android.R.string.cancel, new CancelButtonListener(5));
      AlertDialog dialog = builder.create();
      ((EditText) editRef.element).addTextChangedListener(new LineEditTextWatcher(dialog));
      Window window = dialog.getWindow();
      if (window != null) {
         // The keyboard opens with the dialog.
         window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      }

      dialog.setOnShowListener(new InputDialogShowListener(dialog, editRef));
      dialog.setOnDismissListener(new DialogDismissListener(this));
      return dialog;
   }
}
