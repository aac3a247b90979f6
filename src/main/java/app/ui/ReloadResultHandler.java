package app.ui;

import android.os.Bundle;

import com.briderio.pifile.MainFragment;

/**
 * Handles a fragment result. The request key is ignored, and after i0() the whole bundle goes to
 * MainFragment.onEditResult.
 */
public final class ReloadResultHandler extends e3.g_2 implements d3.p_2 {
    public final MainFragment mainFragment;

    public ReloadResultHandler(MainFragment mainFragment) {
        super(2);
        this.mainFragment = mainFragment;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        String key = (String) obj;
        Bundle bundle = (Bundle) obj2;
        e3.f_2.d(key, "<anonymous parameter 0>");
        e3.f_2.d(bundle, "data");
        MainFragment mainFragment = this.mainFragment;
        mainFragment.i0();
        MainFragment.onEditResult(mainFragment, bundle);
        return v2.e_2.a;
    }
}
