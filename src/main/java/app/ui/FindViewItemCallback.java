/*
 * After a result reaches FindResultsFragment, it reloads the item with the returned ItemID in the
 * results model and filters the results again with the fragment's FindText argument. A cancelled
 * result changes nothing.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class FindViewItemCallback extends Lambda implements Function2 {
    public final FindResultsFragment target;

    public FindViewItemCallback(FindResultsFragment findResultsFragment) {
        super(2);
        this.target = findResultsFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Bundle bundle = (Bundle) obj2;
        // RESULT_CANCELED is 0, so any other code, including RESULT_OK (-1), triggers the reload.
        if (bundle.getInt("ResultCode") != Activity.RESULT_CANCELED) {
            FindResultsFragment findResultsFragment = this.target;
            // A missing ItemID is passed on to reloadItem as -1.
            findResultsFragment.getResultsModel().reloadItem(bundle.getLong("ItemID", -1L));
            Bundle arguments = findResultsFragment.requireArguments();
            String findText = arguments.getString("FindText", "");
            findResultsFragment.filterResults(findText);
        }

        return Unit.INSTANCE;
    }
}
