/*
 * Fragment-result callback for the item view screen. It returns the main screen to running with
 * the FAB shown. Unless the screen was cancelled, it reloads the item by its ItemID and redraws
 * the list.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.BaseExpandableListAdapter;

import com.briderio.pifile.MainFragment;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class ViewItemResultHandler extends Lambda implements Function2 {
    public final MainFragment fragment;

    public Object invoke( Object requestKey, Object  result) {
        Bundle data = (Bundle)result;
        MainFragment fragment = this.fragment;
        fragment.setRunningState();
        fragment.showFab();
        // Any code other than RESULT_CANCELED (0) counts as a change. A result without ResultCode
        // reads as 0 and so counts as cancelled. A missing ItemID reaches updateChild as -1.
        if (data.getInt("ResultCode") != Activity.RESULT_CANCELED) {
            fragment.getViewModel().updateChild(data.getLong("ItemID", -1L));
            BaseExpandableListAdapter adapter = fragment.adapter;
            adapter.notifyDataSetChanged();
        }

        return Unit.INSTANCE;
    }

    public ViewItemResultHandler(MainFragment fragment) {
        super(2);
        this.fragment = fragment;
    }
}
