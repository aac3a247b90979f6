package app.ui;

import android.content.DialogInterface;

import app.dialog.LineEditDialogFragment;

/**
 * Button listener shared by several dialogs, where option selects the dialog. Options 0–3 and any
 * other value cancel the dialog. Option 4 dismisses it instead, so a cancel listener on that
 * dialog does not run.
 */
public final class CancelButtonListener implements android.content.DialogInterface.OnClickListener {
    public final int option;

    public final void onClick(DialogInterface dialog, int which) {
        switch (this.option) {
            case 0:
                int noResult = MonthPickerDialogFragment.NO_RESULT;
                dialog.cancel();
                break;
            case 1:
                int defaultFlag = PasswordDialogFragment.DEFAULT_FLAG;
                dialog.cancel();
                break;
            case 2:
                int defaultIndex = MoveCollectionDialogFragment.defaultIndex;
                dialog.cancel();
                break;
            case 3:
                int noValue = MoveToDialogFragment.NO_VALUE;
                dialog.cancel();
                break;
            case 4:
                int defaultValue = ChoiceDialogFragment.DEFAULT_VALUE;
                dialog.dismiss();
                break;
            default:
                int defaultRequest = LineEditDialogFragment.DEFAULT_REQUEST;
                dialog.cancel();
        }

    }

    public CancelButtonListener(int option) {
        this.option = option;
    }
}
