/*
 * Applies the result of the item editor to MainFragment. The running state is set first on every
 * result. A new item then goes to MainFragment.onEditResult, while an edited one is reloaded by
 * its ItemID and the list redrawn.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ItemEditResultHandler extends Lambda implements Function2 {
    public final MainFragment owner;

    @Override
    public final Object invoke(Object key, Object result) {
        Bundle data = (Bundle) result;
        MainFragment owner = this.owner;
        owner.setRunningState();
        // A missing ResultCode reads as 0, which equals RESULT_CANCELED, and changes nothing
        // beyond the running state.
        if (data.getInt("ResultCode") != Activity.RESULT_CANCELED) {
            if (data.getBoolean("IsNew", false)) {
                MainFragment.onEditResult(owner, data);
            } else {
                long itemId = data.getLong("ItemID", -1L);
                // ItemID falls back to -1 when absent.
                owner.getViewModel().updateChild(itemId);
                owner.adapter.notifyDataSetChanged();
                // In dual pane a DeferredAction is queued on the list view with post(), so it runs
                // after this handler returns and the list has been told to refresh.
                if (owner.dualPane) {
                    ((ExpandableListView) owner.findCachedView(R.id.itemlist)).post(
                        new DeferredAction(
                            owner,
                            2
                        )
                    );
                }
            }
        }
        return Unit.INSTANCE;
    }

    public ItemEditResultHandler(MainFragment owner) {
        super(2);
        this.owner = owner;
    }
}
