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

import kotlin.jvm.internal.Intrinsics;

/**
 * Base settings screen. Each list or text preference gets its current value passed to u(), and
 * updates continue while the listener is registered.
 */
public abstract class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final LinkedHashMap summaryCache;

    /**
     * Recurses into categories, so preferences nested at any depth are reached. Entries that are
     * not categories are updated directly.
     */
    public static void updateSummaries(Preference p) {
        if (p instanceof PreferenceCategory) {
            PreferenceCategory category = (PreferenceCategory) p;
            int count = category.A();

            for (int index = 0; index < count; ++index) {
                Preference child = category.z(index);
                Intrinsics.checkNotNullExpressionValue(child, "p.getPreference(i)");
                updateSummaries(child);
            }
        } else {
            updateSummary(p);
        }

    }

    /**
     * Only ListPreference and EditTextPreference are handled. Other preference types are left
     * untouched.
     */
    public static void updateSummary(Preference p) {
        if (p instanceof ListPreference) {
            p.u(((ListPreference) p).z());
        }

        if (p instanceof EditTextPreference) {
            p.u(((EditTextPreference) p).U);
        }

    }

    @Override
    public final void F(Bundle savedInstanceState) {
        super.F(savedInstanceState);
        // Covers every top-level entry. updateSummaries descends into the categories.
        int count = this.b0.g.A();

        for (int index = 0; index < count; ++index) {
            Preference preference = this.b0.g.z(index);
            Intrinsics.checkNotNullExpressionValue(preference, "preferenceScreen.getPreference(i)");
            updateSummaries(preference);
        }

    }

    @Override
    public void J() {
        super.J();
        this.clearCache();
    }

    public void clearCache() {
        this.summaryCache.clear();
    }

    @Override
    public final void N() {
        this.G = true;
        PreferenceManager manager = this.b0.g.d;
        SharedPreferences prefs = manager != null ? manager.d() : null;
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

    }

    @Override
    public final void O() {
        this.G = true;
        PreferenceManager manager = this.b0.g.d;
        SharedPreferences sp = manager != null ? manager.d() : null;
        if (sp != null) {
            sp.registerOnSharedPreferenceChangeListener(this);
        }

    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // A null key names no single preference. A key with no matching preference is ignored.
        if (key != null) {
            Preference p = this.d(key);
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
