/*
 * One listener class serves two controls of CollectionEditFragment, told apart by the mode fixed
 * at construction.
 */
package app.ui;

import android.view.View;

import m3.AppUtils;
import kotlin.Pair;

/**
 * Click listener for CollectionEditFragment. Mode 0 calls dismiss(); any other mode opens
 * IconPickerDialog.
 */
public final class CollectionEditClickListener implements View.OnClickListener {
    public final int mode;
    public final CollectionEditFragment owner;

    public CollectionEditClickListener(CollectionEditFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        CollectionEditFragment owner = this.owner;
        switch (mode) {
            case 0: {
                owner.dismiss();
                return;
            }
            default: {
                IconPickerDialog picker = new IconPickerDialog();
                Pair[] pairs = new Pair[2];
                pairs[0] = new Pair<>("KeyName", "PickIcon");
                // The picker opens with the owner's current imageId as its selection and
                // "PickIcon" under KeyName.
                pairs[1] = new Pair<>("Selection", owner.imageId);
                picker.setArguments(AppUtils.bundleOf(pairs));
                // The picker is shown on the owner's parent fragment manager under the tag
                // "pickimage".
                picker.show(owner.getParentFragmentManager(), "pickimage");
                return;
            }
        }
    }
}
