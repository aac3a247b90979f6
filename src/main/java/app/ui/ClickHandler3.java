package app.ui;

import android.view.View;

import m3.AppUtils;

/**
 * Click listener for CategoryEditFragment2. Mode 0 calls f0(false, false); any other mode opens
 * ImageListFragment.
 */
public final class ClickHandler3 implements View.OnClickListener {
    public final int mode;
    public final CategoryEditFragment2 owner;

    public ClickHandler3(CategoryEditFragment2 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        CategoryEditFragment2 owner = this.owner;
        switch (mode) {
            case 0: {
                int defaultZero = CategoryEditFragment2.DEFAULT_ZERO;
                e3.f_2.d(owner, "this$0");
                owner.f0(false, false);
                return;
            }
            default: {
                int defaultZero = CategoryEditFragment2.DEFAULT_ZERO;
                e3.f_2.d(owner, "this$0");
                ImageListFragment imageListFragment = new ImageListFragment();
                v2.a_2[] pairArr = new v2.a_2[2];
                // The arguments carry "PickIcon" as "KeyName" and the current imageId as
                // "Selection", the key PickIconResultCallback reads back.
                pairArr[0] = new v2.a_2<>("KeyName", "PickIcon");
                pairArr[1] = new v2.a_2<>("Selection", owner.imageId);
                imageListFragment.c0(AppUtils.bundleOf(pairArr));
                // The picker is shown under the tag "pickimage".
                imageListFragment.k0(owner.p(), "pickimage");
                return;
            }
        }
    }
}
