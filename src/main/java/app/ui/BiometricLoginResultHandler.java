/*
 * Turns a login result Bundle into UI and status changes on MainFragment; the request key is never
 * read. A successful result may open an enrollment or login dialog. It then advances the view
 * model's status LiveData from UNAUTHORISED or LOCKED, and every branch reads or writes that
 * status.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;

import app.auth.BiometricLoginFragment;
import app.auth.LoginDialogFragment;
import m3.AppUtils;

import com.briderio.pifile.MainFragment;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class BiometricLoginResultHandler extends Lambda implements Function2 {
    public final MainFragment fragment;

    public BiometricLoginResultHandler(MainFragment mainFragment) {
        super(2);
        this.fragment = mainFragment;
    }

    @Override
    public final Object invoke(Object key, Object data) {
        Bundle bundle = (Bundle) data;
        int resultCode = bundle.getInt("ResultCode");
        // RESULT_OK means success. 2 sets CLOSING and finishes the activity. Any other code changes
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            // This test fails only when EnrollBiometrics is true and no Password came back. Then a
            // login dialog with UseBio is opened and the handler returns early, unless a "login"
            // dialog is already showing; in that case it falls through to the status update.
            if (bundle.getString("Password") != null || !bundle.getBoolean("EnrollBiometrics", false)) {
                // With a Password and EnrollBiometrics, the biometric dialog opens with IsLogin
                // false to enroll that password, and the status update below still runs.
                if (bundle.getBoolean("EnrollBiometrics", false)) {
                    BiometricLoginFragment biometricLoginFragment = new BiometricLoginFragment();
                    biometricLoginFragment.setArguments(AppUtils.bundleOf(new Pair[]{new Pair<>("IsLogin", Boolean.FALSE), new Pair<>("Password", bundle.getString("Password"))}));
                    biometricLoginFragment.show(this.fragment.getParentFragmentManager(), "biologin");
                }
            } else if (this.fragment.getParentFragmentManager().findFragmentByTag("login") == null) {
                this.fragment.hideFab();
                LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
                loginDialogFragment.setArguments(AppUtils.bundleOf(new Pair[]{new Pair<>("UseBio", Boolean.TRUE)}));
                loginDialogFragment.show(this.fragment.getParentFragmentManager(), "login");
                return Unit.INSTANCE;
            }
            // From UNAUTHORISED the returned password becomes the passphrase; with none the
            // activity is finished, yet status is still set to AUTHORISED. For example, a Password
            // with status LOCKED and no EnrollBiometrics changes only the status, to RUNNING, and
            // the password is not used.
            if (this.fragment.getViewModel().statusLive.getValue() == AppState.UNAUTHORISED) {
                String string = bundle.getString("Password");
                if (string != null) {
                    this.fragment.getViewModel().setPassphrase(string);
                } else {
                    Activity activity = this.fragment.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                this.fragment.getViewModel().statusLive.setValue(AppState.AUTHORISED);
            } else if (this.fragment.getViewModel().statusLive.getValue() == AppState.LOCKED) {
                this.fragment.getViewModel().statusLive.setValue(AppState.RUNNING);
            }
        } else if (resultCode == 2) {
            this.fragment.getViewModel().statusLive.setValue(AppState.CLOSING);
            this.fragment.requireActivity().finish();
        }
        return Unit.INSTANCE;
    }
}
