/*
 * Shows a single-choice list of edit types from the edittypenames array, with the current
 * FieldType preselected. Tapping an entry goes through DialogButtonListener kind 1, which posts
 * the choice under ChangeEditType. Cancel only cancels and posts no result.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.briderio.pifile.R;

import java.util.LinkedHashMap;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class EditTypeDialog extends DialogFragment {
    public final LinkedHashMap cache = new LinkedHashMap();

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.cache.clear();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.requireContext());
        builder.setTitle(R.string.edittype);
        // If the FieldType argument is missing, the first entry is preselected.
        int selType = this.requireArguments().getInt("FieldType", 0);
        DialogInterface.OnClickListener types = new DialogButtonListener(this, 1);
        builder.setSingleChoiceItems(R.array.edittypenames, selType, types);
        builder.setNegativeButton(android.R.string.cancel, new DismissButtonListener(0));
        return builder.create();
    }
}
