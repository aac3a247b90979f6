package app.ui;

import android.os.Bundle;

import com.briderio.pifile.MainFragment;

public final class CollectionDeleteHandler extends e3.g_2 implements d3.p_2 {
    public final MainFragment fragment;

    public CollectionDeleteHandler(MainFragment mainFragment) {
        super(2);
        this.fragment = mainFragment;
    }

    @Override
    public final Object c(Object key, Object data) {
        String str = (String) key;
        Bundle bundle = (Bundle) data;
        e3.f_2.d(str, "<anonymous parameter 0>");
        e3.f_2.d(bundle, "data");
        // Hidden whatever the result is.
        this.fragment.hideProgress();
        if (bundle.getInt("ResultCode") != 0) {
            // Only a nonzero ResultCode refreshes the list; zero leaves the screen as it is.
            this.fragment.refreshList();
            this.fragment.takePhotoLauncher.a(null);
        }
        return v2.e_2.a;
    }
}
