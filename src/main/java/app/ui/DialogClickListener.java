/*
 * One click listener shared by four pickers, where kind selects how owner and data are read. For
 * kinds 0 to 2 the tapped index which picks an entry from data, and the owning dialog fragment
 * posts that entry as a fragment result. For any other kind the text of an edit field is posted.
 * Every branch dismisses the dialog after posting.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import java.util.List;

import app.dialog.LineEditDialogFragment;
import kotlin.jvm.internal.Ref.ObjectRef;
import m3.AppUtils;
import kotlin.Pair;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object data;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                MonthPickerDialogFragment monthPickerDialogFragment = (MonthPickerDialogFragment) this.owner;
                Object dates = this.data;
                // which is the index of the tapped entry and must be within dates.
                AppUtils.setFragmentResult(monthPickerDialogFragment, "InsertDate", AppUtils.bundleOf(new Pair[]{new Pair("DateString", ((String[]) dates)[which])}));
                dialog.dismiss();
                return;
            case 1:
                MoveCollectionDialogFragment moveCollectionDialogFragment = (MoveCollectionDialogFragment) this.owner;
                Object subList = this.data;
                // ResultCode -1 equals Activity.RESULT_OK, and the CollectionID comes from the
                // CollectionRecord at the tapped index of the list.
                AppUtils.setFragmentResult(moveCollectionDialogFragment, "MoveCategory", AppUtils.bundleOf(new Pair[]{new Pair("ResultCode", Integer.valueOf(-1)), new Pair("CollectionID", ((CollectionRecord) ((List) subList).get(which)).collectionId)}));
                dialog.dismiss();
                return;
            case 2:
                MoveToDialogFragment moveToDialogFragment = (MoveToDialogFragment) this.owner;
                Object folders = this.data;
                // Both the folder name and its index which are sent; for example, tapping the
                // third entry sends Position 2.
                AppUtils.setFragmentResult(moveToDialogFragment, "MoveTo", AppUtils.bundleOf(new Pair[]{new Pair("GroupName", ((String[]) folders)[which]), new Pair("Position", Integer.valueOf(which))}));
                dialog.dismiss();
                return;
            default:
                ObjectRef ctrl = (ObjectRef) this.owner;
                LineEditDialogFragment lineEditDialogFragment = (LineEditDialogFragment) this.data;
                String text = ((EditText) ctrl.element).getText().toString();
                // The result key comes from the LineEditResult argument and falls back to that
                // same string when it is absent.
                String resultKey = lineEditDialogFragment.requireArguments().getString("LineEditResult", "LineEditResult");
                // The new bundle copies all the original arguments, so the receiver gets them back
                // alongside LineText.
                Bundle bundle = new Bundle(lineEditDialogFragment.getArguments());
                bundle.putString("LineText", text);
                AppUtils.setFragmentResult(lineEditDialogFragment, resultKey, bundle);
                dialog.dismiss();
                return;
        }
    }

    public DialogClickListener(int kind, Object owner, Object data) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
    }
}
