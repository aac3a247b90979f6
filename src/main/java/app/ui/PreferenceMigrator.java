/*
 * Moves eight settings from an older private preferences file into the default shared preferences
 * when no Version is stored yet. Where the old file lacks a key, that key's default is used.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceMigrator {
    public final SharedPreferences prefs;

    public PreferenceMigrator(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.prefs = defaultSharedPreferences;
        // Copy settings from the old private preferences file once
        if (defaultSharedPreferences.getInt("Version", 0) == 0) {
            // The old file is only read here and never changed.
            SharedPreferences sharedPreferences = context.getSharedPreferences("AndroidPIFileConfigs", Context.MODE_PRIVATE);
            SharedPreferences sharedPreferences2 = this.prefs;
            SharedPreferences.Editor edit = sharedPreferences2.edit();
            edit.putBoolean("LockAuto", sharedPreferences.getBoolean("LockAuto", true));
            edit.putBoolean("FullCheck", sharedPreferences.getBoolean("FullCheck", false));
            edit.putInt("PwdLen", sharedPreferences.getInt("PwdLen", 10));
            edit.putString("Symbols", sharedPreferences.getString("Symbols", "!@#$%^&*()-+="));
            edit.putBoolean("IncSymbols", sharedPreferences.getBoolean("IncSymbols", false));
            edit.putBoolean("IncAZ", sharedPreferences.getBoolean("IncAZ", true));
            edit.putBoolean("Incaz", sharedPreferences.getBoolean("Incaz", true));
            edit.putBoolean("IncNum", sharedPreferences.getBoolean("IncNum", true));
            // Any nonzero Version skips the copy next time; here 101 marks it done.
            edit.putInt("Version", 101);
            // commit writes synchronously, so the copy is stored before the constructor returns.
            edit.commit();
        }
    }
}
