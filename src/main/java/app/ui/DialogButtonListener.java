package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import m3.AppUtils;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * One click listener shared by three dialogs. kind must match the owner's real class, or the cast
 * throws.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DialogFragment owner;

    @Override
    public final void onClick(DialogInterface d, int which) {
        int currentKind = this.kind;
        DialogFragment dialog = this.owner;
        // kind 0 is AddAttachmentDialog, kind 1 is EditTypeDialog, and any other value is
        // TypeUsedDialogFragment.
        switch (currentKind) {
            case 0: {
                AddAttachmentDialog fragment = (AddAttachmentDialog) dialog;
                int code = AddAttachmentDialog.requestCode;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The result key comes from the "KeyName" argument. It falls back to the literal
                // "KeyName" when that argument is absent.
                String extra = fragment.requireArguments().getString("KeyName", "KeyName");
                Intrinsics.checkNotNullExpressionValue(extra, "requireArguments().getString(KEYNAME, KEYNAME)");
                Pair[] results = new Pair[1];
                // ResultCode 0 tells the receiver that the menu was cancelled.
                results[0] = new Pair<>("ResultCode", 0);
                AppUtils.setFragmentResult(fragment, extra, AppUtils.bundleOf(results));
                d.cancel();
                return;
            }
            case 1: {
                EditTypeDialog editDialog = (EditTypeDialog) dialog;
                int code = EditTypeDialog.requestCode;
                Intrinsics.checkNotNullParameter(editDialog, "this$0");
                // Copies the dialog's arguments so the receiver gets them back. The chosen
                // FieldType, which is the tapped row index, is added to them.
                Bundle resultData = new Bundle(editDialog.requireArguments());
                resultData.putInt("FieldType", which);
                resultData.putInt("ResultCode", -1); // FieldTypeResultCallback applies only a nonzero ResultCode
                AppUtils.setFragmentResult(editDialog, "ChangeEditType", resultData);
                d.dismiss();
                return;
            }
            default: {
                TypeUsedDialogFragment fragment = (TypeUsedDialogFragment) dialog;
                int code = TypeUsedDialogFragment.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Pair[] results = new Pair[1];
                // The type warning is answered with ResultCode -1.
                results[0] = new Pair<>("ResultCode", -1);
                AppUtils.setFragmentResult(fragment, "TypeWarning", AppUtils.bundleOf(results));
                d.dismiss();
                return;
            }
        }
    }

    public DialogButtonListener(DialogFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
