package app.dialog;

import android.app.Dialog;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.g0_2;

import java.util.LinkedHashMap;

import app.ui.DismissButtonListener;

public final class MessageDialogFragment extends DialogFragment {
   public static final int DEFAULT_REQUEST;
   public final LinkedHashMap savedValues;

   static {
      DEFAULT_REQUEST = 0;
   }

   public MessageDialogFragment() {
      this.savedValues = new LinkedHashMap();
   }

   @Override
   public final void J() {
      super.J();
      this.savedValues.clear();
   }

   @Override
   public final Dialog g0(Bundle savedInstanceState) {
      c2.b_2 builder = new c2.b_2(this.Z());
      BaseBundle arguments = this.h;
      e3.f_2.b(arguments);
      // Reads the same "Message" key that MessageDialogFactory writes. A missing key gives a null
      // message.
      String message = arguments.getString("Message");
      builder.a.f = message;
      builder.l(android.R.string.ok, new DismissButtonListener(2));
      return builder.a();
   }

   public static final class MessageDialogFactory {
      /**
       * Builds a message dialog and shows it under the tag "message". The key used here must stay
       * equal to the one g0 reads.
       */
      public static void show(g0_2 manager, String message) {
         MessageDialogFragment fragment = new MessageDialogFragment();
         Bundle arguments = new Bundle();
         arguments.putString("Message", message);
         fragment.c0(arguments);
         fragment.k0(manager, "message");
      }
   }
}
