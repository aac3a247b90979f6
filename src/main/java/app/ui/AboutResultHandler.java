package app.ui;

import com.briderio.pifile.MainFragment;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Fragment-result callback that puts the main screen back into its running state and shows the FAB
 * again. The key and bundle are not used.
 */
public final class AboutResultHandler extends Lambda implements Function2  {
    public final MainFragment fragment;

    public Object invoke(Object requestKey, Object  result) {
       MainFragment fragment = this.fragment;
       fragment.setRunningState();
       fragment.showFab();
       return Unit.INSTANCE;
    }

    public AboutResultHandler(MainFragment fragment) {
       super(2);
       this.fragment = fragment;
    }
}
