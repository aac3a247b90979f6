/*
 * Handles the popup menu of one search result row. Choosing Edit opens the item editor for item
 * rows or the category editor for category rows. Each gets a KeyName matching a result listener
 * that FindResultsFragment registers, so the edit result returns to that fragment.
 */
package app.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.briderio.pifile.R;

import m3.AppUtils;
import kotlin.Pair;

public final class FindItemMenuListener implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {
    public final FindResultsFragment owner;
    /**
     * The row position is captured when the menu opens and looked up in the adapter only when an
     * entry is chosen.
     */
    public final int position;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.edit) {
            SortableItem result = (SortableItem) owner.adapter.getItem(position);
            // itemId -1 marks a category row, the same test the fragment's row click uses.
            if (result.itemId != -1L) {
                Bundle bundle = AppUtils.bundleOf(new Pair<>("KeyName", "FindEditItem"), new Pair<>("ItemID", result.itemId), new Pair<>("CategoryID", result.categoryId), new Pair<>("Copy", Boolean.FALSE));
                ItemEditFragment fragment = new ItemEditFragment();
                fragment.setArguments(bundle);
                fragment.show(owner.getParentFragmentManager(), "edititem");
            }else{
                Bundle bundle = AppUtils.bundleOf(new Pair<>("KeyName", "FindEditCategory"), new Pair<>("CategoryID", result.categoryId));
                CategoryEditFragment fragment = new CategoryEditFragment();
                fragment.setArguments(bundle);
                fragment.show(owner.getParentFragmentManager(), "editcate");
            }
            return true;
        }else{
            // Returning false for any other menu id leaves it unhandled by this listener.
            return false;
        }
    }

    public FindItemMenuListener(FindResultsFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }
}
