package app.ui;

import android.widget.ExpandableListView;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;

//deferred UI updates on the main fragment
public final class FragmentTask implements Runnable {
    public final MainFragment fragment;
    public final int mode;

    public FragmentTask(MainFragment mainFragment, int mode) {
        this.mode = mode;
        this.fragment = mainFragment;
    }

    @Override
    public final void run() {
        // Modes 0 and 1 behave the same: re-show editItem when one is set, otherwise do nothing.
        switch (this.mode) {
            case 0: {
                MainFragment mainFragment = this.fragment;
                ItemSummary item = mainFragment.editItem;
                if (item != null) {
                    mainFragment.showItem(item);
                    return;
                }
                return;
            }
            case 1: {
                MainFragment mainFragment2 = this.fragment;
                ItemSummary item2 = mainFragment2.editItem;
                if (item2 != null) {
                    mainFragment2.showItem(item2);
                    return;
                }
                return;
            }
            // Any other mode expands group groupPos in the item list and selects it. groupPos must
            // be a valid group index.
            default: {
                MainFragment mainFragment3 = this.fragment;
                ExpandableListView expandableListView = (ExpandableListView) mainFragment3.findCachedView(R.id.itemlist);
                expandableListView.expandGroup(mainFragment3.groupPos);
                ((ExpandableListView) mainFragment3.findCachedView(R.id.itemlist)).setSelectedGroup(mainFragment3.groupPos);
                return;
            }
        }
    }
}
