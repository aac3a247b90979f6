package app.ui;

import android.app.Activity;
import android.os.Bundle;

import app.auth.BiometricLoginFragment;
import app.auth.LoginDialogFragment;
import m3.AppUtils;

import com.briderio.pifile.MainFragment;

public final class LoginResultHandler extends e3.g_2 implements d3.p_2 {
    public final MainFragment fragment;

    public LoginResultHandler(MainFragment mainFragment) {
        super(2);
        this.fragment = mainFragment;
    }

    @Override
    public final Object c(Object key, Object data) {
        String str = (String) key;
        Bundle bundle = (Bundle) data;
        e3.f_2.d(str, "<anonymous parameter 0>");
        e3.f_2.d(bundle, "data");
        int resultCode = bundle.getInt("ResultCode");
        // -1 means success. 2 sets CLOSING and finishes the activity. Any other code changes
        // nothing.
        if (resultCode == -1) {
            // Enrollment asked for without a password reopens the login dialog with UseBio. This
            // is skipped if a "login" dialog is already present, and returns before any state
            // change.
            if (bundle.getString("Password") != null || !bundle.getBoolean("EnrollBiometrics", false)) {
                if (bundle.getBoolean("EnrollBiometrics", false)) {
                    BiometricLoginFragment biometricLoginFragment = new BiometricLoginFragment();
                    // Biometric enrollment gets the password and IsLogin false, and the state
                    // handling below still runs.
                    biometricLoginFragment.c0(AppUtils.bundleOf(new v2.a_2[]{new v2.a_2<>("IsLogin", Boolean.FALSE), new v2.a_2<>("Password", bundle.getString("Password"))}));
                    biometricLoginFragment.k0(this.fragment.p(), "biologin");
                }
            } else if (this.fragment.p().D("login") == null) {
                this.fragment.hideFab();
                LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
                loginDialogFragment.c0(AppUtils.bundleOf(new v2.a_2[]{new v2.a_2<>("UseBio", Boolean.TRUE)}));
                loginDialogFragment.k0(this.fragment.p(), "login");
                return v2.e_2.a;
            }
            // From UNAUTHORISED, the password becomes the passphrase. Without one the activity is
            // finished, but the status is still set to AUTHORISED.
            if (this.fragment.getViewModel().statusLive.d() == AuthState.UNAUTHORISED) {
                String string = bundle.getString("Password");
                if (string != null) {
                    this.fragment.getViewModel().setPassphrase(string);
                } else {
                    Activity activity = this.fragment.j();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                this.fragment.getViewModel().statusLive.j(AuthState.AUTHORISED);
            } else if (this.fragment.getViewModel().statusLive.d() == AuthState.LOCKED) {
                this.fragment.getViewModel().statusLive.j(AuthState.RUNNING);
            }
        } else if (resultCode == 2) {
            // CLOSING is set before finish.
            this.fragment.getViewModel().statusLive.j(AuthState.CLOSING);
            this.fragment.X().finish();
        }
        return v2.e_2.a;
    }
}
