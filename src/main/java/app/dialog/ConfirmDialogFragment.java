package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.g0_2;

import java.util.LinkedHashMap;

import app.ui.DialogResultListener;

public final class ConfirmDialogFragment extends DialogFragment {
   public static final int DEFAULT_REQUEST;
   public final LinkedHashMap savedValues;

   static {
      DEFAULT_REQUEST = 0;
   }

   public ConfirmDialogFragment() {
      this.savedValues = new LinkedHashMap();
   }

   @Override
   public final void J() {
      super.J();
      this.savedValues.clear();
   }

   @Override
   public final Dialog g0(Bundle savedInstanceState) {
      c2.b_2 builder = new c2.b_2(this.X());
      // All button labels and the message come from the arguments under fixed keys, and a missing
      // key gives null.
      String message = this.Y().getString("Message");
      AlertController.AlertParams params = builder.a;
      params.f = message;
      builder.m(this.Y().getString("PosBtnText"), new DialogButtonListener2(this, 0));
      builder.k(this.Y().getString("NegBtnText"), new DialogResultListener(this, 3));
      // The neutral button is added only when "HasNeutral" is true. The flag defaults to false
      // when absent.
      if (this.Y().getBoolean("HasNeutral", false)) {
         String neutralText = this.Y().getString("NeuBtnText");
         DialogButtonListener2 neutralListener = new DialogButtonListener2(this, 1);
         params.k = neutralText;
         params.l = neutralListener;
      }

      return builder.a();
   }

   public static final class ConfirmDialogFactory {
      /**
       * The caller must supply Message, PosBtnText and NegBtnText, and NeuBtnText too when
       * HasNeutral is set. The dialog is shown under the tag "dialog".
       */
      public static void show(g0_2 manager, Bundle arguments) {
         ConfirmDialogFragment fragment = new ConfirmDialogFragment();
         fragment.c0(arguments);
         fragment.k0(manager, "dialog");
      }
   }
}
