package app.ui;

import android.view.View;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * One listener class serves two buttons, chosen by kind. Kind 0 takes the first branch, and any
 * other value opens the default-icon picker.
 */
public final class CategoryEditClickListener implements View.OnClickListener {
    public final int kind;
    public final CategoryEditFragment owner;

    public CategoryEditClickListener(CategoryEditFragment categoryEditFragment, int resultCode) {
        this.kind = resultCode;
        this.owner = categoryEditFragment;
    }

    @Override
    public final void onClick(View view) {
        CategoryEditFragment categoryEditFragment;
        int i;
        switch (this.kind) {
            case 0:
                i = CategoryEditFragment.NO_ARG;
                categoryEditFragment = this.owner;
                Intrinsics.checkNotNullParameter(categoryEditFragment, "this$0");
                categoryEditFragment.dismiss();
                return;
            default:
                i = CategoryEditFragment.NO_ARG;
                categoryEditFragment = this.owner;
                Intrinsics.checkNotNullParameter(categoryEditFragment, "this$0");
                IconPickerDialog imageListFragment = new IconPickerDialog();
                Pair[] pairs = new Pair[2];
                // The picker's result is tagged PickDefIcon, and Selection passes the category's
                // current defImageId.
                pairs[0] = new Pair<>("KeyName", "PickDefIcon");
                pairs[1] = new Pair<>("Selection", categoryEditFragment.defImageId);
                imageListFragment.setArguments(m3.AppUtils.bundleOf(pairs));
                imageListFragment.show(categoryEditFragment.getParentFragmentManager(), "pickimage");
                return;
        }
    }
}
