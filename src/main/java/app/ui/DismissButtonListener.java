/*
 * A button listener whose kind picks how to close. Kind 0 cancels the dialog, which also fires its
 * cancel listener. Kind 1 does nothing. Any other value dismisses it.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissButtonListener implements DialogInterface.OnClickListener {
    public final int kind;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                dialog.cancel();
                return;
            }
            case 1: {
                return;
            }
            default: {
                dialog.dismiss();
                return;
            }
        }
    }

    public DismissButtonListener(int kind) {
        this.kind = kind;
    }
}
