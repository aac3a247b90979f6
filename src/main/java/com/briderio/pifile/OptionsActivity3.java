package com.briderio.pifile;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import java.util.LinkedHashMap;

import core.Unit;

import functions.Function2;

import preferences.PreferenceInflater;

import runtime.Lambda;

import ui.BaseSettingsFragment;

import m3.AppUtils;

/**
 * Settings screen that hosts SettingsFragment in R.id.settings.
 */
public final class OptionsActivity3 extends AppCompatActivity {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.pref);
    ActionBar actionBar = this.G().h();

    if (actionBar != null) {
      actionBar.m(true);
      actionBar.p(true);
      actionBar.r();
    }

    // Without saved state the fragment is added here. On recreation the restored fragment is used,
    // so no duplicate appears.
    if (savedInstanceState == null) {
      FragmentManager fm = this.E();
      BackStackRecord bst = new BackStackRecord(fm);
      int id = R.id.settings;
      SettingsFragment fragment = new SettingsFragment();
      bst.d(id, fragment, null);
      bst.f();
    }

  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's home (up) button behaves like back.
    if (item.getItemId() == android.R.id.home) {
       this.onBackPressed();
       return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  public OptionsActivity3() {
    // Unused view cache, allocated and dropped.
    new LinkedHashMap<>();
  }

  /**
   * Preference fragment built from R.xml.prefs. It hides the fingerprint switch where it cannot
   * work and clears search history on request.
   */
  public static final class SettingsFragment extends BaseSettingsFragment {
    public final LinkedHashMap viewCache;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      SwitchPreference flag = (SwitchPreference)this.d(this.getString(R.string.use_fingerprint_to_authenticate_key));
      if (flag != null) {
        Context context = this.Z();
        KeyguardManager keyguardManager;
        FingerprintManager fingerprintManager;
        // Fingerprint use needs API 23 or higher, a secure keyguard and at least one enrolled
        // fingerprint. A missing service counts as unavailable. The API check comes first, so
        // FingerprintManager is never touched below 23.
        boolean fingerprintAvailable = Build.VERSION.SDK_INT >= 23
                && (keyguardManager = (KeyguardManager) androidx.appcompat.widget.h0_2.i(context)) != null
                && keyguardManager.isKeyguardSecure()
                && (fingerprintManager = context.getSystemService(FingerprintManager.class)) != null
                && fingerprintManager.hasEnrolledFingerprints();

        // Hide the fingerprint option when the device cannot use it.
        if (!fingerprintAvailable) {
          // If the "SettingKey" category is absent, nothing is removed and the switch stays
          // visible.
          PreferenceCategory category = (PreferenceCategory)this.d("SettingKey");
          if (category != null) {
            synchronized (category) {
              flag.x();
              if (flag.J == category) {
                flag.J = null;
              }
              if (category.Q.remove(flag)) {
                String key = flag.m;
                if (key != null) {
                  category.O.put(key, flag.e_4);
                  category.P.removeCallbacks(category.V);
                  category.P.post(category.V);
                }
                if (category.T) {
                  flag.x();
                }
              }
            }

            Preference.c listener = category.H;
            if (listener != null) {
              androidx.preference.c adapter = (androidx.preference.c)listener;
              // Removing the pending callback before posting keeps at most one queued refresh.
              adapter.g.removeCallbacks(adapter.h);
              adapter.g.post(adapter.h);
            }
          }
        }
      }

      Preference clearSearch = this.d("ClearSearch");
      if (clearSearch != null) {
        clearSearch.g = new androidx.fragment.app.b0_2(5, this);
      }

      // Runs when the "ClearHistory" fragment result arrives. The authority and mode must match
      // SuggestionProvider, or a different suggestion store is cleared.
      final class ClearHistoryAction extends Lambda implements Function2 {
        ClearHistoryAction() {
          super(2);
        }

        @Override
        public final Object c(Object requestKey, Object result) {
          FragmentActivity activity = SettingsFragment.this.j();
          int mode = SuggestionProvider.MODE;
          (new SearchRecentSuggestions(activity, "com.briderio.pifile.SuggestionProvider",
                   SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES))
            .clearHistory();
          return Unit.a;
        }
      }

      ClearHistoryAction clearHistory = new ClearHistoryAction();
      AppUtils.setFragmentResultListener(this, "ClearHistory", clearHistory);
    }

    @Override
    public final void f0(String rootKey) {
      PreferenceManager prefsManager = this.b0;
      if (prefsManager == null) {
        throw new RuntimeException("This should be called after super.onCreate.");
      }
      Context context = this.Z();
      prefsManager.e = true;
      PreferenceInflater inflater = new PreferenceInflater(context, prefsManager);
      XmlResourceParser parser = context.getResources().getXml(R.xml.prefs);

      PreferenceGroup inflatedRoot;
      try {
        inflatedRoot = inflater.c(parser);
      } finally {
        parser.close();
      }

      PreferenceScreen prefScreen = (PreferenceScreen)inflatedRoot;
      Preference root = prefScreen;
      root.j(prefsManager);
      SharedPreferences.Editor editor = prefsManager.d;
      if (editor != null) {
        editor.apply();
      }

      boolean changed = false;
      prefsManager.e = false;
      if (rootKey != null) {
        root = prefScreen.y(rootKey);
        if (!(root instanceof PreferenceScreen)) {
          throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a " +
                          "PreferenceScreen");
        }
      }

      PreferenceScreen screen = (PreferenceScreen)root;
      prefsManager = this.b0;
      PreferenceGroup current = prefsManager.g;
      // Only a new screen detaches the old one and schedules a bind. The hasMessages check keeps
      // at most one bind message queued.
      if (screen != current) {
        if (current != null) {
          current.m();
        }
        prefsManager.g = screen;
        changed = true;
      }
      if (changed && screen != null) {
        this.d0 = true;
        if (this.e0) {
          Handler handler = this.g0;
          if (!handler.hasMessages(1)) {
            handler.obtainMessage(1).sendToTarget();
          }
        }
      }
    }

    public SettingsFragment() {
      this.viewCache = new LinkedHashMap<>();
    }

    @Override
    public final void J() {
      super.J();
      clearViewCache();
    }

    @Override
    public final void clearViewCache() {
      viewCache.clear();
    }

    public static final int DEFAULT_FLAG;

    static {
      DEFAULT_FLAG = 0;
    }
  }
}
