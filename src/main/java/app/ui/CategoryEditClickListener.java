/*
 * Handles clicks for a category edit fragment and picks its action by the kind given at
 * construction. Kind 0 dismisses the fragment. Every other kind opens an icon picker whose
 * arguments carry the request key and the fragment's current default image id as the preselected
 * choice.
 */
package app.ui;

import android.view.View;

import kotlin.Pair;

public final class CategoryEditClickListener implements View.OnClickListener {
    public final int kind;
    public final CategoryEditFragment owner;

    public CategoryEditClickListener(CategoryEditFragment fragment, int kind) {
        this.kind = kind;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        CategoryEditFragment fragment;
        switch (this.kind) {
            case 0:
                fragment = this.owner;
                fragment.dismiss();
                return;
            default:
                fragment = this.owner;
                IconPickerDialog picker = new IconPickerDialog();
                Pair[] pairs = new Pair[2];
                // The picker sends its result back under the key PickDefIcon.
                pairs[0] = new Pair<>("KeyName", "PickDefIcon");
                pairs[1] = new Pair<>("Selection", fragment.defImageId);
                picker.setArguments(m3.AppUtils.bundleOf(pairs));
                picker.show(fragment.getParentFragmentManager(), "pickimage");
                return;
        }
    }
}
