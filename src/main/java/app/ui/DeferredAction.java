/*
 * Runnable that performs one of two deferred list actions on a MainFragment, chosen by the action
 * code given at construction: action 0 expands and scrolls the item list, and any other value
 * opens the fragment's current edit item.
 */
package app.ui;

import android.widget.ExpandableListView;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;

public final class DeferredAction implements Runnable {
    public final MainFragment fragment;
    public final int action;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // A groupPos of -1 means there is no group to expand, but the scroll to flatPos
                // still happens.
                if (this.fragment.groupPos != -1) {
                    ((ExpandableListView) this.fragment.findCachedView(R.id.itemlist)).expandGroup(this.fragment.groupPos);
                }
                ((ExpandableListView) this.fragment.findCachedView(R.id.itemlist)).smoothScrollToPosition(this.fragment.flatPos);
                return;
            // Action 1 and every other value behave alike: showItem runs only when editItem is
            // set, and otherwise nothing happens.
            case 1:
                MainFragment fragment = this.fragment;
                ItemSummary item = fragment.editItem;
                if (item != null) {
                    fragment.showItem(item);
                    return;
                }
                return;
            default:
                MainFragment otherFragment = this.fragment;
                ItemSummary otherItem = otherFragment.editItem;
                if (otherItem != null) {
                    otherFragment.showItem(otherItem);
                    return;
                }
                return;
        }
    }

    public DeferredAction(MainFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
}
