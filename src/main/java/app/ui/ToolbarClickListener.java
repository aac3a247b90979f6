/*
 * Serves two TypeManagerFragment toolbar actions from one class, chosen by action: 0 dismisses the
 * dialog, and any other value opens a one-line name editor.
 */
package app.ui;

import android.view.View;

import app.dialog.LineEditDialogFragment;
import m3.AppUtils;

import com.briderio.pifile.R;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final TypeManagerFragment owner;

    public ToolbarClickListener(TypeManagerFragment typeManagerFragment, int action) {
        this.action = action;
        this.owner = typeManagerFragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        TypeManagerFragment typeManagerFragment = this.owner;
        switch (action) {
            case 0: {
                typeManagerFragment.dismiss();
                return;
            }
            // Every value but 0 lands here, not only 1.
            default: {
                LineEditDialogFragment lineEditDialogFragment = new LineEditDialogFragment();
                // The editor is tagged "rename" but returns its result under "AddType", with the
                // localized name string as its hint.
                lineEditDialogFragment.setArguments(AppUtils.bundleOf(new kotlin.Pair[]{new kotlin.Pair<>("LineEditResult", "AddType"), new kotlin.Pair<>("Hint", typeManagerFragment.getString(R.string.name))}));
                lineEditDialogFragment.show(typeManagerFragment.getParentFragmentManager(), "rename");
                return;
            }
        }
    }
}
