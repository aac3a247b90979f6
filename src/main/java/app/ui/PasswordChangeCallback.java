/*
 * Handles the result of the password change dialog. It returns MainFragment to its running state
 * and, unless the result is cancelled, starts a ChangePasswordTask with the new password and the
 * waitpwdchg message text.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class PasswordChangeCallback extends Lambda implements Function2 {
    public final MainFragment fragment;

    public PasswordChangeCallback(MainFragment mainFragment) {
        super(2);
        this.fragment = mainFragment;
    }

    @Override
    public final Object invoke(Object key, Object result) {
        Bundle bundle = (Bundle) result;
        MainFragment mainFragment = this.fragment;
        mainFragment.setRunningState();
        if (bundle.getInt("ResultCode") != Activity.RESULT_CANCELED) {
            // A missing Password becomes the empty string, so the task always receives a non-null
            // value. A missing ResultCode reads as 0, the cancelled value, and starts nothing.
            String string = bundle.getString("Password");
            if (string == null) {
                string = "";
            }
            new ChangePasswordTask(mainFragment, string, mainFragment.getActivity(), mainFragment.getString(R.string.waitpwdchg)).task.execute(new String[]{string});
        }
        return kotlin.Unit.INSTANCE;
    }
}
