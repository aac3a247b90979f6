package app.ui;

import android.view.View;

import app.dialog.LineEditDialogFragment;
import m3.AppUtils;

import com.briderio.pifile.R;

/**
 * One listener class for two toolbar buttons, chosen by action.
 */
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
                int placeholder = TypeManagerFragment.placeholder;
                e3.f_2.d(typeManagerFragment, "this$0");
                typeManagerFragment.f0(false, false);
                return;
            }
            // Any action other than 0 opens a name dialog. Its result key is "AddType" and it is
            // shown under the tag "rename".
            default: {
                int placeholder = TypeManagerFragment.placeholder;
                e3.f_2.d(typeManagerFragment, "this$0");
                LineEditDialogFragment lineEditDialogFragment = new LineEditDialogFragment();
                lineEditDialogFragment.c0(AppUtils.bundleOf(new v2.a_2[]{new v2.a_2<>("LineEditResult", "AddType"), new v2.a_2<>("Hint", typeManagerFragment.r(R.string.name))}));
                lineEditDialogFragment.k0(typeManagerFragment.p(), "rename");
                return;
            }
        }
    }
}
