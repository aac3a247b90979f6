/*
 * Shows a message in a Material alert dialog with a single OK button. The nested factory puts the
 * text into a new Bundle under "Message" and shows the fragment under the tag "message", and
 * onCreateDialog reads it back from there.
 */
package app.dialog;

import android.app.Dialog;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.LinkedHashMap;

import app.ui.DismissButtonListener;
import kotlin.jvm.internal.Intrinsics;

public final class MessageDialogFragment extends DialogFragment {
   /** The factory under the name Java callers use for it. */
   public static final MessageDialogFactory Companion = new MessageDialogFactory();
   public final LinkedHashMap savedValues;


   public MessageDialogFragment() {
      this.savedValues = new LinkedHashMap();
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      this.savedValues.clear();
   }

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.requireContext());
      BaseBundle arguments = this.getArguments();
      // Throws NullPointerException when the fragment was created without arguments.
      Intrinsics.checkNotNull(arguments);
      String message = arguments.getString("Message");
      builder.setMessage(message);
      // android.R.string.ok is the platform's own caption, so it follows the device language.
      builder.setPositiveButton(android.R.string.ok, new DismissButtonListener(2));
      return builder.create();
   }

   public static final class MessageDialogFactory {
      public static void show(FragmentManager manager, String message) {
         MessageDialogFragment fragment = new MessageDialogFragment();
         Bundle arguments = new Bundle();
         arguments.putString("Message", message);
         fragment.setArguments(arguments);
         // This tag differs from the confirm dialog's "dialog", so findFragmentByTag can tell the
         // two apart.
         fragment.show(manager, "message");
      }
   }
}
