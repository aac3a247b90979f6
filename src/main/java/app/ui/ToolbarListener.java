/*
 * Serves ItemDetailFragment both as the toolbar menu handler and as an observer of AppState. When
 * the state becomes AUTHORISED or RUNNING, the current item is reloaded. The edit menu entry opens
 * an ItemEditFragment for the shown item.
 */
package app.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import com.briderio.pifile.R;

import m3.AppUtils;
import kotlin.Pair;

public final class ToolbarListener implements Toolbar.OnMenuItemClickListener, Observer {
    public final ItemDetailFragment owner;

    @Override
    public final void onChanged(Object t) {
        AppState state = (AppState) t;
        ItemDetailFragment fragment = this.owner;
        int mapped;
        if (state == null) {
            mapped = -1;
        } else {
            // Maps the state to 1 for AUTHORISED, 2 for RUNNING, 0 for any other value and -1 for
            // null. Only 1 and 2 trigger a reload.
            mapped = state == AppState.AUTHORISED ? 1 : (state == AppState.RUNNING ? 2 : 0);
        }

        if (mapped == 1 || mapped == 2) {
            fragment.loadItem(fragment.itemId);
        }

    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ItemDetailFragment fragment = this.owner;
        int itemId = item.getItemId();
        boolean handled = false;
        if (itemId == R.id.edit) {
            long currentId = fragment.itemId;
            // With no item shown (id -1), no editor opens, but the edit click still counts as
            // handled.
            if (currentId != -1L) {
                ItemEditFragment editFragment = new ItemEditFragment();
                Pair[] args = new Pair[3];
                // The editor receives ViewEditItem as its result key, the item id, and Copy set to
                // false.
                args[0] = new Pair<>("KeyName", "ViewEditItem");
                Long id = currentId;
                args[1] = new Pair<>("ItemID", id);
                Boolean copy = Boolean.FALSE;
                args[2] = new Pair<>("Copy", copy);
                editFragment.setArguments(AppUtils.bundleOf(args));
                editFragment.show(fragment.getParentFragmentManager(), "edititem");
            }
            handled = true;
        }

        return handled;
    }

    public ToolbarListener(ItemDetailFragment owner) {
        this.owner = owner;
    }
}
