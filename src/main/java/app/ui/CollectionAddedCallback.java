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
    public final Object invoke(Object obj, Object obj2) {
        MainFragment mainFragment = this.fragment;
        String str = (String) obj;
        BaseBundle baseBundle = (Bundle) obj2;
        Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(baseBundle, "data");
        mainFragment.clearPendingState();
        // Only a nonzero ResultCode changes the selection; a zero result just clears the pending
        // state.
        if (baseBundle.getInt("ResultCode") != 0) {
            long j = baseBundle.getLong("CollectionID", -1);
            // A missing CollectionID reads as -1, so nothing is selected when the key is absent.
            if (j != -1) {
                mainFragment.dataViewModel().repository.selectCollection(j);
                // Positions are reset before both refreshes run against the newly selected
                // collection.
                mainFragment.resetPositions();
                mainFragment.dataViewModel().refreshCollection();
                mainFragment.dataViewModel().refreshItems();
            }
        }
        return Unit.INSTANCE;
    }
}
