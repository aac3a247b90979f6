/*
 * Receives a fragment result for the main fragment. When the result reports success with a
 * collection id, it switches the repository to that collection and refreshes the shown data.
 */
package app.ui;

import android.os.BaseBundle;
import android.os.Bundle;

import com.briderio.pifile.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CollectionAddedCallback extends Lambda implements Function2 {
    public final MainFragment fragment;

    public CollectionAddedCallback(MainFragment mainFragment) {
        super(2);
        this.fragment = mainFragment;
    }

    @Override
    public final Object invoke(Object requestKey, Object result) {
        MainFragment mainFragment = this.fragment;
        String key = (String) requestKey;
        BaseBundle data = (Bundle) result;
        Intrinsics.checkNotNullParameter(key, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(data, "data");
        // Called before any check, so the fragment hears of every result, whether successful or
        // not.
        mainFragment.onResultReceived();
        if (data.getInt("ResultCode") != 0) {
            // -1 is the default when no id was put, so a successful result without an id changes
            // nothing.
            long collectionId = data.getLong("CollectionID", -1);
            if (collectionId != -1) {
                mainFragment.dataViewModel().repository.selectCollection(collectionId);
                mainFragment.resetPositions();
                // The collection is refreshed before its items, after the positions are reset.
                mainFragment.dataViewModel().refreshCollection();
                mainFragment.dataViewModel().refreshItems();
            }
        }
        return Unit.INSTANCE;
    }
}
