/*
 * Handles the answer to MainFragment's export confirmation. onResultReceived runs for every
 * result, and only a nonzero ResultCode goes on to call prepareLaunch and then start
 * exportLauncher with a null input.
 */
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
    public final Object invoke(Object requestKey, Object result) {
        String key = (String) requestKey;
        Bundle data = (Bundle) result;
        // Both parameters must be non-null or these checks throw. The request key is not used
        // beyond this check.
        Intrinsics.checkNotNullParameter(key, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(data, "data");
        // Hidden whatever the result is.
        this.fragment.onResultReceived();
        if (data.getInt("ResultCode") != 0) {
            // Only a nonzero ResultCode refreshes the list; zero leaves the screen as it is.
            this.fragment.prepareLaunch();
            this.fragment.exportLauncher.launch(null);
        }
        return Unit.INSTANCE;
    }
}
