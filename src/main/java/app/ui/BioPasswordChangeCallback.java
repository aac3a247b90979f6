/*
 * Handles the fragment result of a biometric password change: it first returns the fragment to its
 * running state, then reloads the view model unless the result reports cancellation.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.briderio.pifile.MainFragment;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class BioPasswordChangeCallback extends Lambda implements Function2 {
    public final MainFragment fragment;

    public BioPasswordChangeCallback(MainFragment mainFragment) {
        super(2);
        this.fragment = mainFragment;
    }

    @Override
    public final Object invoke(Object key, Object result) {
        Bundle bundle = (Bundle) result;
        ViewModelFragment viewModelFragment = this.fragment;
        viewModelFragment.setRunningState();
        // Bundle.getInt yields 0 when ResultCode is absent, which equals RESULT_CANCELED, so a
        // missing code skips the reload.
        if (bundle.getInt("ResultCode") != Activity.RESULT_CANCELED) {
            viewModelFragment.getViewModel().reload();
        }
        return kotlin.Unit.INSTANCE;
    }
}
