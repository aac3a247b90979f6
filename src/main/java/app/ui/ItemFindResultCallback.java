package app.ui;

import android.os.Bundle;

/**
 * Refreshes one search result when an item result comes back.
 */
public final class ItemFindResultCallback extends e3.g_2 implements d3.p_2 {
    public final FindResultsFragment target;

    public ItemFindResultCallback(FindResultsFragment findResultsFragment) {
        super(2);
        this.target = findResultsFragment;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        String str = (String) obj;
        Bundle bundle = (Bundle) obj2;
        e3.f_2.d(str, "<anonymous parameter 0>");
        e3.f_2.d(bundle, "data");
        // Any code other than 0 counts as a change, so -1 and any other nonzero code both reload.
        if (bundle.getInt("ResultCode") != 0) {
            int staticInit = FindResultsFragment.STATIC_INIT;
            FindResultsFragment findResultsFragment = this.target;
            // A missing "ItemID" reaches reloadItem as -1.
            findResultsFragment.getResultsModel().reloadItem(bundle.getLong("ItemID", -1L));
            Bundle arguments = findResultsFragment.Y();
            String string = arguments.getString("FindText", "");
            e3.f_2.c(string, "requireArguments().getString(\"FindText\", \"\")");
            // The search text from the fragment arguments is applied again so the reloaded item is
            // filtered like the rest.
            findResultsFragment.filterResults(string);
        }

        return v2.e_2.a;
    }
}
