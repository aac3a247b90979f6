package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;

public final class MainCategoryResultHandler extends e3.g_2 implements d3.p_2 {
    public final MainFragment owner;

    @Override
    public final Object c(Object key, Object result) {
        Bundle data = (Bundle) result;
        MainFragment owner = this.owner;
        owner.setRunningState();
        BaseExpandableListAdapter adapter = owner.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (data.getInt("ResultCode") == Activity.RESULT_OK) {
            CategoryRecord item = null;
            for (CategoryRecord category : ((CategoryList) owner.getViewModel().dataLive.d()).categories) {
                if (category.id == data.getLong("CategoryID", -1L)) {
                    item = category;
                    break;
                }
            }
            if (item != null) {
                owner.groupPos = ((CategoryList) owner.getViewModel().dataLive.d()).categories.indexOf(item);
                owner.getViewModel().selectedGroup = item;
                ((ExpandableListView) owner.findCachedView(R.id.itemlist)).post(new FragmentTask(owner, 2));
            }
        }
        return v2.e_2.a;
    }

    public MainCategoryResultHandler(MainFragment owner) {
        super(2);
        this.owner = owner;
    }
}
