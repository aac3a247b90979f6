/*
 * Subclasses supply the preference screen. onCreate walks the whole screen once to set the
 * summaries. While the fragment is resumed, it listens to the shared preferences so that a changed
 * key refreshes only that preference's summary. Registration in onResume and removal in onPause
 * must stay paired, so the listener is never left attached after the screen is paused.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.LinkedHashMap;

/**
 * Base settings screen. Each list or text preference gets its current value as its summary, and
 * updates continue while the listener is registered.
 */
public abstract class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final LinkedHashMap summaryCache;

    /**
     * Recurses into categories at any depth and updates each leaf preference. A category's own
     * summary is left untouched.
     */
    public static void updateSummaries(Preference p) {
        if (p instanceof PreferenceCategory) {
            PreferenceCategory category = (PreferenceCategory) p;
            int count = category.getPreferenceCount();

            for (int index = 0; index < count; ++index) {
                Preference child = category.getPreference(index);
                updateSummaries(child);
            }
        } else {
            updateSummary(p);
        }

    }

    /**
     * A list preference shows the label of its selected entry rather than the stored value. A text
     * preference shows its raw text. Other kinds keep whatever summary they had.
     */
    public static void updateSummary(Preference p) {
        if (p instanceof ListPreference) {
            p.setSummary(((ListPreference) p).getEntry());
        }

        if (p instanceof EditTextPreference) {
            p.setSummary(((EditTextPreference) p).getText());
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass's preferences must already be attached when super.onCreate returns, because
        // the screen is read straight after it.
        int count = this.getPreferenceScreen().getPreferenceCount();

        for (int index = 0; index < count; ++index) {
            Preference preference = this.getPreferenceScreen().getPreference(index);
            updateSummaries(preference);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    public void clearCache() {
        this.summaryCache.clear();
    }

    @Override
    public final void onPause() {
        super.onPause();
        PreferenceManager manager = this.getPreferenceScreen().getPreferenceManager();
        // If there is no manager or no shared preferences, unregistering is skipped.
        SharedPreferences prefs = manager != null ? manager.getSharedPreferences() : null;
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        PreferenceManager manager = this.getPreferenceScreen().getPreferenceManager();
        SharedPreferences sp = manager != null ? manager.getSharedPreferences() : null;
        if (sp != null) {
            sp.registerOnSharedPreferenceChangeListener(this);
        }

    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // A null key, or a key with no preference on this screen, is ignored.
        if (key != null) {
            Preference p = this.findPreference(key);
            if (p == null) {
                return;
            }

            updateSummary(p);
        }

    }

    public SettingsFragment() {
        this.summaryCache = new LinkedHashMap();
    }
}
