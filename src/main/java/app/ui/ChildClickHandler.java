/*
 * Records the tapped child's group, child and flat positions on MainFragment. It then sets the
 * view model's selectedGroup and the fragment's editItem from the adapter, and passes that item to
 * showItem.
 */
package app.ui;

import android.view.View;
import android.widget.ExpandableListView;

import app.model.ViewDataAdapter;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Saves which child was tapped and opens it. FileActionHandler.onChanged uses the saved positions to
 * restore the selection after the list is rebuilt.
 */
public final class ChildClickHandler implements ExpandableListView.OnChildClickListener {
    public final MainFragment fragment;

    public ChildClickHandler(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
        fragment.childPos = childPosition;
        fragment.groupPos = groupPosition;
        ExpandableListView itemList = (ExpandableListView) fragment.findCachedView(R.id.itemlist);
        // flatPos counts group headers as well as children; with group 0 expanded, child 1 of
        // group 0 is at flat position 2 (header 0, child 0 at 1, child 1 at 2).
        fragment.flatPos = itemList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
        DataViewModel viewModel = fragment.getViewModel();
        ViewDataAdapter groupAdapter = fragment.adapter;
        if (groupAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        // selectedGroup is the value the category result callbacks later read to remove or locate
        // the group.
        viewModel.selectedGroup = (CategoryRecord) groupAdapter.getGroup(groupPosition);
        ViewDataAdapter childAdapter = fragment.adapter;
        if (childAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        ItemSummary attachment = (ItemSummary) childAdapter.getChild(groupPosition, childPosition);
        fragment.editItem = attachment;
        fragment.showItem(attachment);
        // Returning true marks the click as handled.
        return true;
    }
}
