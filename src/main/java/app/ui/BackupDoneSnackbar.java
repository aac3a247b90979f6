/*
 * Callback with no arguments that tells the user a backup has finished by showing a long snackbar
 * over the main fragment's item list. It holds only the fragment it reports to.
 */
package app.ui;

import android.widget.ExpandableListView;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;
import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class BackupDoneSnackbar extends Lambda implements Function0 {
    public final MainFragment fragment;

    @Override
    public final Object invoke() {
        // The item list is the anchor view, from which Snackbar.make finds the parent layout that
        // shows the message.
        Snackbar.make((ExpandableListView)this.fragment.findCachedView(R.id.itemlist), R.string.backupdone, Snackbar.LENGTH_LONG).show();
        return Unit.INSTANCE;
    }

    public BackupDoneSnackbar(MainFragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
