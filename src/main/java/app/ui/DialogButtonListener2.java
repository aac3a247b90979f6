package app.ui;

import android.view.View;

/**
 * One listener class serves two buttons, chosen by kind. Kind 0 takes the first branch, and any
 * other value opens the default-icon picker.
 */
public final class DialogButtonListener2 implements View.OnClickListener {
    public final int kind;
    public final CategoryEditFragment owner;

    public DialogButtonListener2(CategoryEditFragment categoryEditFragment, int resultCode) {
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
                e3.f_2.d(categoryEditFragment, "this$0");
                categoryEditFragment.f0(false, false);
                return;
            default:
                i = CategoryEditFragment.NO_ARG;
                categoryEditFragment = this.owner;
                e3.f_2.d(categoryEditFragment, "this$0");
                ImageListFragment imageListFragment = new ImageListFragment();
                v2.a_2[] pairs = new v2.a_2[2];
                // The picker's result is tagged PickDefIcon, and Selection passes the category's
                // current defImageId.
                pairs[0] = new v2.a_2<>("KeyName", "PickDefIcon");
                pairs[1] = new v2.a_2<>("Selection", categoryEditFragment.defImageId);
                imageListFragment.c0(m3.u_2.i(pairs));
                imageListFragment.k0(categoryEditFragment.p(), "pickimage");
                return;
        }
    }
}
