/*
 * Settings screen: the activity shows an up arrow that acts as back, and puts a SettingsFragment
 * into R.id.settings on first creation. The fragment inflates R.xml.prefs and drops the
 * fingerprint switch when the device can't use fingerprints. It also wires the ClearSearch entry
 * to a confirm dialog; the answer comes back as the "ClearHistory" fragment result, which clears
 * the recent-search history kept under SuggestionProvider's authority.
 */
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
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import java.util.LinkedHashMap;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

import m3.AppUtils;

import app.dialog.ConfirmDialogFragment;

public final class OptionsActivity3 extends AppCompatActivity {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.pref);
    ActionBar actionBar = this.getSupportActionBar();

    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setShowHideAnimationEnabled(true);
      actionBar.show();
    }

    // Skipped on recreation, where the FragmentManager restores the fragment, so no second copy is
    // added.
    if (savedInstanceState == null) {
      FragmentManager fm = this.getSupportFragmentManager();
      FragmentTransaction transaction = fm.beginTransaction();
      int containerId = R.id.settings;
      SettingsFragment fragment = new SettingsFragment();
      transaction.add(containerId, fragment, null);
      transaction.commit();
    }

  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // android.R.id.home is the action-bar up arrow, handled here like the back key.
    if (item.getItemId() == android.R.id.home) {
       this.onBackPressed();
       return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Extends app.ui.SettingsFragment with the device check and the search-history action.
   */
  public static final class SettingsFragment extends app.ui.SettingsFragment {
    /**
     * Emptied whenever the fragment's view is destroyed.
     */
    public final LinkedHashMap viewCache;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      SwitchPreference fingerprintSwitch = (SwitchPreference)this.findPreference(this.getString(R.string.use_fingerprint_to_authenticate_key));
      if (fingerprintSwitch != null) {
        Context context = this.requireContext();
        KeyguardManager keyguardManager;
        FingerprintManager fingerprintManager;
        // The checks run left to right and stop at the first failure, so the managers are fetched
        // only on API 23 and up, where FingerprintManager exists; a secure lock screen and at
        // least one enrolled fingerprint are both required.
        boolean fingerprintAvailable = Build.VERSION.SDK_INT >= 23
                && (keyguardManager = androidx.core.content.ContextCompat.getSystemService(context, KeyguardManager.class)) != null
                && keyguardManager.isKeyguardSecure()
                && (fingerprintManager = context.getSystemService(FingerprintManager.class)) != null
                && fingerprintManager.hasEnrolledFingerprints();

        // Hide the fingerprint option when the device cannot use it.
        if (!fingerprintAvailable) {
          // The switch is removed only from the "SettingKey" category; if that category is
          // missing, the switch stays visible.
          PreferenceCategory category = (PreferenceCategory)this.findPreference("SettingKey");
          if (category != null) {
            category.removePreference(fingerprintSwitch);
          }
        }
      }

      // A click asks first. The answer comes back as the "ClearHistory" result handled below.
      final class ClearSearchClick implements Preference.OnPreferenceClickListener {
        @Override
        public final boolean onPreferenceClick(Preference preference) {
          Bundle args = new Bundle();
          args.putString("QuestionKey", "ClearHistory");
          args.putString("Message", SettingsFragment.this.getString(R.string.clearsearch));
          args.putString("PosBtnText", SettingsFragment.this.getString(android.R.string.ok));
          args.putString("NegBtnText", SettingsFragment.this.getString(android.R.string.cancel));
          // QuestionKey names the result key the dialog answers with, matching the listener
          // registered below.
          ConfirmDialogFragment.ConfirmDialogFactory.show(SettingsFragment.this.getParentFragmentManager(), args);
          return true;
        }
      }

      Preference clearSearch = this.findPreference("ClearSearch");
      if (clearSearch != null) {
        clearSearch.setOnPreferenceClickListener(new ClearSearchClick());
      }

      final class ClearHistoryAction extends Lambda implements Function2 {
        ClearHistoryAction() {
          super(2);
        }

        @Override
        public final Object invoke(Object requestKey, Object result) {
          // Only the confirm button clears. Cancel sends ResultCode 0 under the same key.
          if (((Bundle)result).getInt("ResultCode") != 0) {
            // The authority and mode match those SuggestionProvider sets up, so this clears that
            // provider's stored queries.
            FragmentActivity activity = SettingsFragment.this.getActivity();
            (new SearchRecentSuggestions(activity, "com.briderio.pifile.SuggestionProvider",
                     SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES))
              .clearHistory();
          }
          return Unit.INSTANCE;
        }
      }

      ClearHistoryAction clearHistory = new ClearHistoryAction();
      AppUtils.setFragmentResultListener(this, "ClearHistory", clearHistory);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      // rootKey lets the same XML show a nested screen; a null rootKey shows the whole hierarchy.
      setPreferencesFromResource(R.xml.prefs, rootKey);
    }

    public SettingsFragment() {
      this.viewCache = new LinkedHashMap<>();
    }

    @Override
    public final void onDestroyView() {
      // Cached views are dropped together with the view, so none outlives it.
      super.onDestroyView();
      clearViewCache();
    }

    public final void clearViewCache() {
      viewCache.clear();
    }
  }
}
