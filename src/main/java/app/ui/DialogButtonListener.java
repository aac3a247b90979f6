/*
 * One click listener shared by three dialogs and chosen by kind. Kind 0 is AddAttachmentDialog's
 * Cancel, kind 1 is EditTypeDialog's type choice, and every other value is
 * TypeUsedDialogFragment's confirm. Each case posts a fragment result and then closes the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import m3.AppUtils;
import kotlin.Pair;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DialogFragment owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int currentKind = this.kind;
        DialogFragment owner = this.owner;
        switch (currentKind) {
            case 0: {
                AddAttachmentDialog fragment = (AddAttachmentDialog) owner;
                // The result key comes from the KeyName argument and falls back to the literal
                // "KeyName". ResultCode 0 marks a cancel.
                String resultKey = fragment.requireArguments().getString("KeyName", "KeyName");
                Pair[] pairs = new Pair[1];
                pairs[0] = new Pair<>("ResultCode", 0);
                AppUtils.setFragmentResult(fragment, resultKey, AppUtils.bundleOf(pairs));
                dialog.cancel();
                return;
            }
            case 1: {
                EditTypeDialog editDialog = (EditTypeDialog) owner;
                // The copy keeps the dialog's own arguments, so the receiver gets them back
                // together with FieldType. FieldType is the index of the tapped entry.
                Bundle resultData = new Bundle(editDialog.requireArguments());
                resultData.putInt("FieldType", which);
                resultData.putInt("ResultCode", -1); // FieldTypeResultCallback applies only a nonzero ResultCode
                AppUtils.setFragmentResult(editDialog, "ChangeEditType", resultData);
                dialog.dismiss();
                return;
            }
            // Any kind other than 0 or 1 lands here and casts the owner. An owner of another class
            // throws ClassCastException.
            default: {
                TypeUsedDialogFragment fragment = (TypeUsedDialogFragment) owner;
                Pair[] pairs = new Pair[1];
                pairs[0] = new Pair<>("ResultCode", -1);
                AppUtils.setFragmentResult(fragment, "TypeWarning", AppUtils.bundleOf(pairs));
                dialog.dismiss();
                return;
            }
        }
    }

    public DialogButtonListener(DialogFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
