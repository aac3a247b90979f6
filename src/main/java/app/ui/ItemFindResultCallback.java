/*
 * For any result that is not cancelled, it reloads the item with the returned ItemID in
 * FindResultsFragment's results model and filters the results again with the FindText argument.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ItemFindResultCallback extends Lambda implements Function2 {
    public final FindResultsFragment target;

    public ItemFindResultCallback(FindResultsFragment findResultsFragment) {
        super(2);
        this.target = findResultsFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Bundle bundle = (Bundle) obj2;
        // Only RESULT_CANCELED, which is 0, skips the reload.
        if (bundle.getInt("ResultCode") != Activity.RESULT_CANCELED) {
            FindResultsFragment findResultsFragment = this.target;
            // A bundle without ItemID passes -1 to reloadItem.
            findResultsFragment.getResultsModel().reloadItem(bundle.getLong("ItemID", -1L));
            Bundle arguments = findResultsFragment.requireArguments();
            // The filter text is read from the fragment's arguments and is empty when absent.
            String findText = arguments.getString("FindText", "");
            findResultsFragment.filterResults(findText);
        }

        return Unit.INSTANCE;
    }
}
