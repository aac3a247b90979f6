/*
 * Shows a list dialog titled with the add-attachment string, whose entries come from the
 * attachmenu array. A DialogResultListener of kind 0 handles the entry choices, and a
 * DialogButtonListener of kind 0 handles Cancel.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.briderio.pifile.R;

import java.util.LinkedHashMap;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class AddAttachmentDialog extends DialogFragment {
    public final LinkedHashMap cache = new LinkedHashMap();

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.cache.clear();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.requireContext());
        builder.setTitle(R.string.addattach);
        DialogResultListener menuItems = new DialogResultListener(this, 0);
        builder.setItems(R.array.attachmenu, menuItems);
        // Cancel posts ResultCode 0 under the KeyName argument before cancelling, so the caller
        // still receives a result.
        builder.setNegativeButton(android.R.string.cancel, new DialogButtonListener(this, 0));
        return builder.create();
    }
}
