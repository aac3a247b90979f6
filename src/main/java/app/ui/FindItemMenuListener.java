package app.ui;

import android.view.MenuItem;

import com.briderio.pifile.R;

import m3.AppUtils;

public final class FindItemMenuListener implements androidx.appcompat.widget.x0.a_2 {
    public final FindResultsFragment owner;
    public final int position;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.edit) {
            SortableItem sfi = (SortableItem) owner.adapter.getItem(position);
            if (sfi.createdTime != -1L) {
                Bundle bundle = AppUtils.bundleOf(new v2.a_2<>("KeyName", "FindEditItem"), new v2.a_2<>("ItemID", sfi.createdTime), new v2.a_2<>("CategoryID", sfi.modifiedTime), new v2.a_2<>("Copy", Boolean.FALSE));
                ItemEditFragment fragment = new ItemEditFragment();
                fragment.c0(bundle);
                fragment.k0(owner.p(), "edititem");
            }else{
                Bundle bundle = AppUtils.bundleOf(new v2.a_2<>("KeyName", "FindEditCategory"), new v2.a_2<>("CategoryID", owner.getViewModel().selectedGroup.id));
                CategoryEditFragment fragment = new CategoryEditFragment();
                fragment.c0(bundle);
                fragment.k0(owner.p(), "editcate");
            }
            return true;
        }else{
            return false;
        }
    }

    public FindItemMenuListener(FindResultsFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }
}
