package app.ui;

import android.os.Bundle;
import android.widget.BaseExpandableListAdapter;

import com.briderio.pifile.MainFragment;

import d3.Function2;
import e3.Intrinsics;
import e3.Lambda;
import v2.Unit;

/**
 * Result callback for an item change. It always restores the running state and the FAB, and
 * refreshes only on success.
 */
public final class ItemDeletedHandler extends Lambda implements Function2 {
    public final MainFragment fragment;

    public Object invoke( Object requestKey, Object  result) {
        String key = (String)requestKey;
        Bundle data = (Bundle)result;
        Intrinsics.d(key, "<anonymous parameter 0>");
        Intrinsics.d(data, "data");
        MainFragment fragment = this.fragment;
        fragment.setRunningState();
        fragment.showFab();
        // Any nonzero ResultCode refreshes the item. A missing ItemID passes -1 to updateChild.
        if (data.getInt("ResultCode") != 0) {
            fragment.getViewModel().updateChild(data.getLong("ItemID", -1L));
            BaseExpandableListAdapter adapter = fragment.adapter;
            if (adapter == null) {
                Intrinsics.g("adapter");
            }

            adapter.notifyDataSetChanged();
        }

        return Unit.INSTANCE;
    }

    public ItemDeletedHandler(MainFragment fragment) {
        super(2);
        this.fragment = fragment;
    }
}
