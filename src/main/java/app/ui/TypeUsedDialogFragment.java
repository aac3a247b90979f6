/*
 * Builds an alert dialog that warns that a type is in use, showing a count read from the fragment
 * arguments, with a save button and a cancel button.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.LinkedHashMap;

import com.briderio.pifile.R;

/**
 * Warns that a type is in use, with the count taken from "Count".
 */
public final class TypeUsedDialogFragment extends DialogFragment {
    /**
     * Emptied each time the fragment's view is destroyed.
     */
    public final LinkedHashMap dialogCache = new LinkedHashMap();

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.dialogCache.clear();
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // requireArguments below throws IllegalStateException when the fragment has no arguments
        // bundle, so a caller must set one even if it leaves Count out.
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext());
        // A missing "Count" shows 0 in the message.
        String message = getString(R.string.warntypeused, requireArguments().getLong("Count", 0));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.save, new DialogButtonListener(this, 2));
        builder.setNegativeButton(android.R.string.cancel, new DialogResultListener(this, 2));
        return builder.create();
    }

    public TypeUsedDialogFragment() {
    }
}
