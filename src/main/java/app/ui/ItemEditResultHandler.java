package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;

public final class ItemEditResultHandler extends e3.g_2 implements d3.p_2 {
    public final MainFragment owner;

    @Override
    public final Object c(Object key, Object result) {
        Bundle data = (Bundle) result;
        MainFragment owner = this.owner;
        owner.setRunningState();
        if (data.getInt("ResultCode") != Activity.RESULT_CANCELED) {
            if (data.getBoolean("IsNew", false)) {
                MainFragment.onEditResult(owner, data);
            } else {
                long itemId = data.getLong("ItemID", -1L);
                owner.getViewModel().updateChild(itemId);
                owner.adapter.notifyDataSetChanged();
                if (owner.dualPane) {
                    ((ExpandableListView) owner.findCachedView(R.id.itemlist)).post(
                        new TaskRunnable(
                            owner,
                            2
                        )
                    );
                }
            }
        }
        return v2.e_2.a;
    }

    public ItemEditResultHandler(MainFragment owner) {
        super(2);
        this.owner = owner;
    }
}
