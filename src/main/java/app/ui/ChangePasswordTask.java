/*
 * Background task that changes the data file's password, then finishes the flow afterwards.
 * doInBackground runs the repository's password change and returns any exception instead of
 * throwing. onPostExecute shows that error. On success it first copies the old settings once. It
 * then either opens the biometric dialog with the new password or loads the data directly.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.briderio.pifile.MainFragment;

import app.auth.BiometricLoginFragment;
import app.task.ProgressTask;
import m3.AppUtils;
import kotlin.Pair;

public final class ChangePasswordTask extends ProgressTask {
    public final MainFragment fragment;
    public final String password;

    public ChangePasswordTask(MainFragment fragment, String password, androidx.fragment.app.FragmentActivity manager, String tag) {
        super(manager, tag);
        this.fragment = fragment;
        this.password = password;
    }

    @Override
    public final Exception doInBackground(Object[] params) {
        // The task must be run with at least one String argument, the new password. Only element 0
        // is read.
        String[] params2 = (String[]) params;
        MainFragment fragment = this.fragment;
        Exception exception = null;
        try {
            fragment.getViewModel().repository.changePassword(params2[0].toCharArray(), fragment.requireContext());
        } catch(Exception e) {
            exception = e;
        }
        // Returning the exception rather than throwing hands it to onPostExecute. Null means the
        // change succeeded.
        return exception;
    }

    @Override
    public final void onPostExecute(Object o) {
        Exception result = (Exception) o;
        MainFragment frag = this.fragment;
        // On failure nothing else runs: no settings are copied and no data is loaded.
        if (result != null) {
            ShowErrorKt.showError(result, frag.requireContext(), 0);
        } else {
            Context context = frag.requireContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // carry settings over from the old configuration file once
            if (prefs.getInt("Version", 0) == 0) {
                SharedPreferences oldPrefs = context.getSharedPreferences("AndroidPIFileConfigs", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("LockAuto", oldPrefs.getBoolean("LockAuto", true));
                edit.putBoolean("FullCheck", oldPrefs.getBoolean("FullCheck", false));
                // Keys absent from the old file get these defaults, for example a length of 10 and
                // the listed symbol set.
                edit.putInt("PwdLen", oldPrefs.getInt("PwdLen", 10));
                edit.putString("Symbols", oldPrefs.getString("Symbols", "!@#$%^&*()-+="));
                edit.putBoolean("IncSymbols", oldPrefs.getBoolean("IncSymbols", false));
                edit.putBoolean("IncAZ", oldPrefs.getBoolean("IncAZ", true));
                edit.putBoolean("Incaz", oldPrefs.getBoolean("Incaz", true));
                edit.putBoolean("IncNum", oldPrefs.getBoolean("IncNum", true));
                // Storing Version 101 makes the check above false on later runs, so the copy
                // happens only once.
                edit.putInt("Version", 101);
                // commit writes synchronously, so the migrated values are stored before the
                // biometric or load step below reads preferences.
                edit.commit();
            }

            if (prefs.getBoolean("use_fingerprint_to_authenticate_key", false)) {
                BiometricLoginFragment dialogFragment = new BiometricLoginFragment();
                // The dialog gets IsLogin false and the password held by this task, not the one
                // taken from the params array.
                dialogFragment.setArguments(AppUtils.bundleOf(new Pair<>("IsLogin",Boolean.FALSE), new Pair<>("Password",this.password)));
                dialogFragment.show(frag.getParentFragmentManager(), "biologin");
            } else {
                // Without biometric login enabled, the data is loaded straight away.
                frag.getViewModel().loadData();
            }
        }
    }
}
