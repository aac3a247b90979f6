/*
 * Builds a titled list dialog from the group names passed in the GroupNames argument.
 * DialogClickListener handles a chosen entry, and the dialog has a cancel button.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.fragment.app.DialogFragment;

import com.briderio.pifile.R;

import java.util.LinkedHashMap;

public final class MoveToDialogFragment extends DialogFragment {
    /**
     * Cleared in onDestroyView; no other method here reads or writes it.
     */
    public final LinkedHashMap cache;


    public MoveToDialogFragment() {
        super();
        this.cache = new LinkedHashMap<>();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.cache.clear();
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        builder.setTitle(R.string.moveto);
        String[] stringArray = requireArguments().getStringArray("GroupNames");
        // Without GroupNames, the superclass's plain dialog is returned, without the builder's
        // title, list or buttons.
        if (stringArray == null) {
            return super.onCreateDialog(bundle);
        }
        DialogClickListener listener = new DialogClickListener(2, this, stringArray);
        builder.setItems(stringArray, listener);
        builder.setNegativeButton(android.R.string.cancel, new CancelButtonListener(3));
        return builder.create();
    }
}
