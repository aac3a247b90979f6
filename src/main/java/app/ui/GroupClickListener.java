/*
 * Records the tapped group in MainFragment as groupPos and as its flat list position, with
 * childPos -1 meaning no child is selected.
 */
package app.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;

public final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    public final MainFragment fragment;

    public GroupClickListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        MainFragment mainFragment = this.fragment;
        mainFragment.groupPos = groupPosition;
        mainFragment.childPos = -1;
        mainFragment.flatPos = ((ExpandableListView) mainFragment.findCachedView(R.id.itemlist)).getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
        // Returning false lets the ExpandableListView still expand or collapse the group.
        return false;
    }
}
