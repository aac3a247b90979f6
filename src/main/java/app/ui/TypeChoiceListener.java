/*
 * Handles a tap in the type picker list. It sends RESULT_OK and the chosen type's TypeID as a
 * fragment result under the picker's KeyName argument, then closes the dialog.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import m3.AppUtils;

public final class TypeChoiceListener implements DialogInterface.OnClickListener {
    public final TypePickerDialog owner;
    public final ArrayList types;

    public TypeChoiceListener(TypePickerDialog typePickerDialog, ArrayList arrayList) {
        this.owner = typePickerDialog;
        this.types = arrayList;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Fragment typePickerDialog = this.owner;
        ArrayList arrayList = this.types;
        String string = typePickerDialog.requireArguments().getString("KeyName", "KeyName");
        kotlin.Pair[] pairs = new kotlin.Pair[2];
        Integer resultCode = Activity.RESULT_OK;
        pairs[0] = new kotlin.Pair<>("ResultCode", resultCode);
        // which is an index into types, so the list must hold the types in the same order the
        // dialog shows them.
        Long typeId = ((ItemType) arrayList.get(which)).typeId;
        pairs[1] = new kotlin.Pair<>("TypeID", typeId);
        // ResultCode is always RESULT_OK here, and the key comes from KeyName with the literal "KeyName"
        // as fallback.
        AppUtils.setFragmentResult(typePickerDialog, string, AppUtils.bundleOf(pairs));
        // The result is set before dismissing, so listeners receive it even though the dialog
        // closes right after.
        dialog.dismiss();
    }
}
