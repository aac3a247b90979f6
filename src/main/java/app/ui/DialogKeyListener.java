/*
 * Back-key handler for two dialogs, chosen by kind: kind 0 closes the whole activity behind a
 * MigrateFragment, and any other kind cancels a BiometricLoginFragment with result code 2.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import app.auth.BiometricLoginFragment;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final BaseResultDialog owner;
    public final int kind;

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Returning true consumes the key, so the dialog's own back handling does not run; any
        // other key returns false.
        boolean handled = false;
        switch (this.kind) {
            case 0:
                // The listener is removed after finishing so that
                // repeated back events are not handled again.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((MigrateFragment) this.owner).requireActivity().finish();
                    Dialog dialog = ((MigrateFragment) this.owner).getDialog();
                    if (dialog != null) {
                        dialog.setOnKeyListener(null);
                    }
                    handled = true;
                }
                return handled;
            default:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Both the down and the up event are consumed, but only the non-down event
                    // sets the result and dismisses, so one press dismisses once.
                    if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                        ((BiometricLoginFragment) this.owner).resultCode = 2;
                        ((BiometricLoginFragment) this.owner).dismiss();
                    }
                    handled = true;
                }
                return handled;
        }
    }

    public DialogKeyListener(BaseResultDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
