/*
 * Handles two events for MainActivity through the activity's shared view model. One is a state
 * value from an observed LiveData: on the value 2 it opens the data store and shows the main
 * screen. The other is the result of a license activation activity: on a matching key it leaves
 * demo mode and moves old settings into the default preferences once. In both outcomes of the
 * activation result the user is told whether full mode is now enabled.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;

import com.briderio.pifile.MainActivity;
import com.briderio.pifile.R;

import app.dialog.MessageDialogFragment;

public final class ActivationResultHandler implements androidx.activity.result.ActivityResultCallback, androidx.lifecycle.Observer {
    public final MainActivity activity;

    @Override
    public final void onChanged(Object o) {
        Integer value = (Integer) o;
        // Only the value 2 does any work; null and all other values fall through with no effect.
        // The store must be opened before the status is set and the main screen is built, and an
        // IOException from opening is rethrown unchecked.
        if (value != null && value.intValue() == 2) {
            PiFileStore repository = activity.getMainViewModel().repository;
            try {
                repository.open(activity.getApplication());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            activity.getMainViewModel().statusLive.setValue(AppState.UNAUTHORISED);
            activity.initMainScreen();
            // stateCode is put back to 0 once the main screen is up, a value this method passes
            // over.
            activity.getMainViewModel().stateCode.setValue(0);
        }
    }

    @Override
    public final void onActivityResult(Object o) {
        androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) o;
        boolean isActivated = false;
        if (result != null) {
            Intent data = result.getData();
            // A null ActivityResult or a missing data Intent leaves the key null, which never
            // equals the constant and so leads to the bad-key message.
            String resultCode = data != null ? data.getStringExtra("LicenseKey") : null;
            if ("LICENSE_KEY_PLACEHOLDER".equals(resultCode)) {
                isActivated = true;
                activity.getMainViewModel().demoMode = false;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // Version reads 0 only when it was never written, so the copy from the old
                // AndroidPIFileConfigs file (mode 0, private) runs once; the defaults given here
                // apply to settings absent from that file. commit() writes synchronously and the
                // Version mark is stored with the copied values.
                if (prefs.getInt("Version", 0) == 0) {
                    SharedPreferences oldPrefs =
                        activity.getSharedPreferences("AndroidPIFileConfigs", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("LockAuto", oldPrefs.getBoolean("LockAuto", true));
                    editor.putBoolean("FullCheck", oldPrefs.getBoolean("FullCheck", false));
                    editor.putInt("PwdLen", oldPrefs.getInt("PwdLen", 10));
                    editor.putString("Symbols", oldPrefs.getString("Symbols", "!@#$%^&*()-+="));
                    editor.putBoolean("IncSymbols", oldPrefs.getBoolean("IncSymbols", false));
                    editor.putBoolean("IncAZ", oldPrefs.getBoolean("IncAZ", true));
                    editor.putBoolean("Incaz", oldPrefs.getBoolean("Incaz", true));
                    editor.putBoolean("IncNum", oldPrefs.getBoolean("IncNum", true));
                    editor.putInt("Version", 101);
                    editor.commit();
                }
                // demoMode was set false just above, so DemoStatus is always stored as false on
                // this path; the later FullCheck=true overrides whatever value the migration
                // copied.
                boolean isDemo = activity.getMainViewModel().demoMode;
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("DemoStatus", isDemo);
                edit.apply();
                SharedPreferences.Editor edit2 = prefs.edit();
                edit2.putBoolean("FullCheck", true);
                edit2.apply();
            }
        }
        if (isActivated) {
            MessageDialogFragment.MessageDialogFactory.show(activity.getSupportFragmentManager(), activity.getString(R.string.fullenabled));
        } else {
            MessageDialogFragment.MessageDialogFactory.show(activity.getSupportFragmentManager(), activity.getString(R.string.badkey));
        }
    }

    public ActivationResultHandler(MainActivity activity) {
        this.activity = activity;
    }
}
