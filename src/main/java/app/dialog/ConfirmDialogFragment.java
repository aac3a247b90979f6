/*
 * Builds a Material alert dialog whose message and button captions all come from the fragment's
 * argument Bundle, under "Message", "PosBtnText", "NegBtnText" and, when "HasNeutral" is true,
 * "NeuBtnText". The nested factory creates the fragment, attaches the caller's Bundle and then
 * shows it, so the arguments are in place before onCreateDialog reads them through
 * requireArguments, which throws when none were set. Each button gets its own listener object,
 * built from this fragment and an integer code.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.LinkedHashMap;

import app.ui.DialogResultListener;

public final class ConfirmDialogFragment extends DialogFragment {
   /** The factory under the name Java callers use for it. */
   public static final ConfirmDialogFactory Companion = new ConfirmDialogFactory();
   public final LinkedHashMap savedValues;


   public ConfirmDialogFragment() {
      this.savedValues = new LinkedHashMap();
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      this.savedValues.clear();
   }

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.requireActivity());
      String message = this.requireArguments().getString("Message");
      builder.setMessage(message);
      builder.setPositiveButton(this.requireArguments().getString("PosBtnText"), new ConfirmButtonListener(this, 0));
      builder.setNegativeButton(this.requireArguments().getString("NegBtnText"), new DialogResultListener(this, 3));
      // A Bundle without "HasNeutral" reads as false, and the dialog then has only the positive
      // and negative buttons.
      if (this.requireArguments().getBoolean("HasNeutral", false)) {
         String neutralText = this.requireArguments().getString("NeuBtnText");
         ConfirmButtonListener neutralListener = new ConfirmButtonListener(this, 1);
         builder.setNeutralButton(neutralText, neutralListener);
      }

      return builder.create();
   }

   public static final class ConfirmDialogFactory {
      public static void show(FragmentManager manager, Bundle arguments) {
         ConfirmDialogFragment fragment = new ConfirmDialogFragment();
         fragment.setArguments(arguments);
         // The Bundle must already hold the keys that onCreateDialog reads; a missing caption key
         // gives a null string.
         fragment.show(manager, "dialog");
      }
   }
}
