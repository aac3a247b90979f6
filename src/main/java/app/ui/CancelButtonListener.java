/*
 * Dialog button listener that closes the dialog it is attached to. The option number given at
 * construction only decides whether it closes by cancel or by dismiss.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelButtonListener implements android.content.DialogInterface.OnClickListener {
    public final int option;

    /**
     * Option 4 dismisses, so the dialog's cancel listener does not run. Every other value, unknown
     * ones included, calls cancel, which runs that listener before dismissing.
     */
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.option) {
            case 0:
                dialog.cancel();
                break;
            case 1:
                dialog.cancel();
                break;
            case 2:
                dialog.cancel();
                break;
            case 3:
                dialog.cancel();
                break;
            case 4:
                dialog.dismiss();
                break;
            default:
                dialog.cancel();
        }

    }

    public CancelButtonListener(int option) {
        this.option = option;
    }
}
