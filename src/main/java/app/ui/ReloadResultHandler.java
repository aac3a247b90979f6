package app.ui;

import android.os.Bundle;

import com.briderio.pifile.MainFragment;

/**
 * Handles a fragment result. The request key is ignored, and after setRunningState() the whole bundle goes to
 * MainFragment.onEditResult.
 */
public final class ReloadResultHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public final MainFragment mainFragment;

    public ReloadResultHandler(MainFragment mainFragment) {
        super(2);
        this.mainFragment = mainFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Bundle bundle = (Bundle) obj2;
        MainFragment mainFragment = this.mainFragment;
        mainFragment.setRunningState();
        MainFragment.onEditResult(mainFragment, bundle);
        return kotlin.Unit.INSTANCE;
    }
}
