/*
 * Handles the Bundle returned by the login dialog. A result of RESULT_CANCELED or 2 sets the state
 * to CLOSING and finishes the activity. Any other result shows the fab and, when UseFingerprint is
 * set, opens a BiometricLoginFragment with IsLogin false and the password. The state then moves
 * on: from UNAUTHORISED the password is stored as the passphrase and the state becomes AUTHORISED,
 * from LOCKED it becomes RUNNING, and in any other state it stays as it is.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;

import app.auth.BiometricLoginFragment;
import m3.AppUtils;
import com.briderio.pifile.MainFragment;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

//callback on login dialog result
public final class LoginResultCallback extends Lambda implements Function2 {
    public final MainFragment fragment;

    public LoginResultCallback(MainFragment mainFragment) {
        // Declares an arity of two, matching Function2.
        super(2);
        this.fragment = mainFragment;
    }

    @Override
    public final Object invoke(Object key, Object result) {
        Bundle bundle = (Bundle) result;
        int resultCode = bundle.getInt("ResultCode");
        if (resultCode == Activity.RESULT_CANCELED || resultCode == 2) {
            this.fragment.getViewModel().statusLive.setValue(AppState.CLOSING);
            // The fragment may already be detached, in which case getActivity gives null and the
            // finish is skipped.
            Activity activity = this.fragment.getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            MainFragment mainFragment = this.fragment;
            mainFragment.showFab();
            if (bundle.getBoolean("UseFingerprint", false)) {
                BiometricLoginFragment biometricLoginFragment = new BiometricLoginFragment();
                Pair[] pairArr = new Pair[2];
                Boolean bool = false;
                pairArr[0] = new Pair("IsLogin", bool);
                pairArr[1] = new Pair("Password", bundle.getString("Password"));
                biometricLoginFragment.setArguments(AppUtils.bundleOf(pairArr));
                biometricLoginFragment.show(this.fragment.getParentFragmentManager(), "biologin");
            }
            if (this.fragment.getViewModel().statusLive.getValue() == AppState.UNAUTHORISED) {
                String password = bundle.getString("Password");
                // A missing password is stored as an empty string.
                this.fragment.getViewModel().setPassphrase(password == null ? "" : password);
                this.fragment.getViewModel().statusLive.setValue(AppState.AUTHORISED);
            } else if (this.fragment.getViewModel().statusLive.getValue() == AppState.LOCKED) {
                this.fragment.getViewModel().statusLive.setValue(AppState.RUNNING);
            }
        }
        // Kotlin callers expect Unit as the return value of a function that gives no result.
        return Unit.INSTANCE;
    }
}
