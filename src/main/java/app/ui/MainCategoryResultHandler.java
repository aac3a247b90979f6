/*
 * Handles a category result for MainFragment. On every result it restores the running state and
 * redraws the list. On RESULT_OK it selects the group whose categoryId matches the returned
 * CategoryID.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;

public final class MainCategoryResultHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public final MainFragment owner;

    @Override
    public final Object invoke(Object key, Object result) {
        Bundle data = (Bundle) result;
        MainFragment owner = this.owner;
        owner.setRunningState();
        BaseExpandableListAdapter adapter = owner.adapter;
        // The adapter can be null before the list is set up, so the redraw is skipped then.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (data.getInt("ResultCode") == Activity.RESULT_OK) {
            CategoryRecord item = null;
            // The first group with a matching id wins; a missing CategoryID reads as -1.
            for (CategoryRecord category : ((CategoryList) owner.getViewModel().dataLive.getValue()).groups) {
                if (category.categoryId == data.getLong("CategoryID", -1L)) {
                    item = category;
                    break;
                }
            }
            if (item != null) {
                // groupPos and selectedGroup are set before the FragmentTask is posted, so the
                // queued task, which runs after this handler returns, sees the new selection. No
                // match leaves the selection as it was.
                owner.groupPos = ((CategoryList) owner.getViewModel().dataLive.getValue()).groups.indexOf(item);
                owner.getViewModel().selectedGroup = item;
                ((ExpandableListView) owner.findCachedView(R.id.itemlist)).post(new FragmentTask(owner, 2));
            }
        }
        return kotlin.Unit.INSTANCE;
    }

    public MainCategoryResultHandler(MainFragment owner) {
        super(2);
        this.owner = owner;
    }
}
