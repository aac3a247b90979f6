/*
 * Runs one of two UI actions on a MainFragment, picked by the mode fixed at construction: modes 0
 * and 1 both redisplay the fragment's editItem, and any other mode expands and selects the group
 * at the fragment's groupPos in the cached item list. Because it reads the fragment's fields only
 * inside run, it acts on their values at the time it runs.
 */
package app.ui;

import android.widget.ExpandableListView;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;

//deferred UI updates on the main fragment
public final class FragmentTask implements Runnable {
    public final MainFragment fragment;
    public final int mode;

    public FragmentTask(MainFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MainFragment fragment = this.fragment;
                ItemSummary item = fragment.editItem;
                // A null editItem means there is nothing to show, so the task does nothing.
                if (item != null) {
                    fragment.showItem(item);
                    return;
                }
                return;
            }
            case 1: {
                MainFragment fragment = this.fragment;
                ItemSummary item = fragment.editItem;
                if (item != null) {
                    fragment.showItem(item);
                    return;
                }
                return;
            }
            default: {
                MainFragment fragment = this.fragment;
                // Expanding before selecting lets the group's children show once the list scrolls
                // to it.
                ExpandableListView expandableListView = (ExpandableListView) fragment.findCachedView(R.id.itemlist);
                expandableListView.expandGroup(fragment.groupPos);
                ((ExpandableListView) fragment.findCachedView(R.id.itemlist)).setSelectedGroup(fragment.groupPos);
                return;
            }
        }
    }
}
