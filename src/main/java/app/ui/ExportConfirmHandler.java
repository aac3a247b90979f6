package app.ui;

import android.os.Bundle;

import com.briderio.pifile.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ExportConfirmHandler extends Lambda implements Function2 {
    public final MainFragment fragment;

    public ExportConfirmHandler(MainFragment mainFragment) {
        super(2);
        this.fragment = mainFragment;
    }

    @Override
    public final Object invoke(Object key, Object data) {
        String str = (String) key;
        Bundle bundle = (Bundle) data;
        Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(bundle, "data");
        // Hidden whatever the result is.
        this.fragment.hideProgress();
        if (bundle.getInt("ResultCode") != 0) {
            // Only a nonzero ResultCode refreshes the list; zero leaves the screen as it is.
            this.fragment.refreshList();
            this.fragment.takePhotoLauncher.launch(null);
        }
        return Unit.INSTANCE;
    }
}
