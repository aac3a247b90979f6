/*
 * Runs after an attachment is deleted. It shows a long snackbar on the item list. In the dual-pane
 * layout it also posts a DeferredAction of kind 1 to the list, so that action runs after the
 * current UI pass instead of inside it.
 */
package app.ui;

import android.widget.ExpandableListView;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;
import com.google.android.material.snackbar.Snackbar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AttachmentDeletedAction extends Lambda implements Function0 {
    public final MainFragment fragment;

    @Override
    public final Object invoke() {
        MainFragment owner = this.fragment;
        Snackbar snackbar = Snackbar.make((ExpandableListView) owner.findCachedView(R.id.itemlist),
                R.string.attachdeleted, Snackbar.LENGTH_LONG);
        snackbar.show();

        if (owner.dualPane) {
            ((ExpandableListView) owner.findCachedView(R.id.itemlist)).post(new DeferredAction(owner, 1));
        }

        return Unit.INSTANCE;
    }

    public AttachmentDeletedAction(MainFragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
