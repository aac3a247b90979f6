/*
 * Robolectric tests for the toolbar search, recent search suggestions, the settings screen,
 * one-time copying of old preferences, the about dialog, the guide menu entry and the start-up
 * key-app check. Search tests first build a data file holding one favourite item, insert more
 * items straight into the store and reload, then submit a query through the toolbar SearchView.
 * Results are read from the "find" fragment or from the view model's dataLive. Suggestion counts
 * come from querying the provider's table after a pause. Each test starts its own app through
 * AppDriver.
 */
package com.briderio.pifile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowActivity;

import app.dialog.MessageDialogFragment;
import app.ui.CategoryRecord;
import app.ui.CategoryList;
import app.ui.DataViewModel;
import app.ui.FindResultsFragment;
import app.ui.ItemRecord;
import app.ui.PiFileStore;

@RunWith(RobolectricTestRunner.class)
public class SearchSettingsJobsTest {
    /**
     * Table of saved recent queries, counted by suggestionCount; the authority is the same one the
     * settings test passes to SearchRecentSuggestions when it saves a query.
     */
    private static final Uri SUGGESTIONS = Uri.parse("content://com.briderio.pifile.SuggestionProvider/suggestions");

    /** A new data file with one item "Bank" (field "Alpha-123", favourite) in the first category. */
    private static AppDriver startWithItem() {
        AppDriver app = AppDriver.startWithNewFile("secret1");
        addItem(app, "Bank", "Alpha-123", true);
        return app;
    }

    /** Stores an item in the first category and reloads the main list. */
    private static void addItem(AppDriver app, String name, String field, boolean favourite) {
        // Writes through the store directly, so the item editor UI is not involved; every text
        // field is encoded with store.encodeText before insertItem.
        DataViewModel vm = app.main().getViewModel();
        PiFileStore store = vm.repository;
        // Index 1 is taken as the first category; favouriteQueryListsFavouritesInMainList shows
        // that a favourite query puts its search group at this same index.
        CategoryRecord category = vm.dataLive.getValue().groups.get(1);
        ItemRecord item = new ItemRecord();
        item.categoryId = category.categoryId;
        item.name = store.encodeText(name);
        item.fields[0] = store.encodeText(field);
        item.note = store.encodeText("");
        item.favourite = favourite;
        store.insertItem(item);
        // loadData re-reads the store so the new item appears in dataLive, and settle runs before
        // callers read it.
        vm.loadData();
        app.settle();
    }

    private static SearchView search(AppDriver app, String query) {
        Toolbar toolbar = app.activity().findViewById(R.id.toolbar);
        // The SearchView only exists once the search action is expanded; searchView is read from
        // the main fragment after this.
        toolbar.getMenu().findItem(R.id.menusearch).expandActionView();
        SearchView searchView = app.main().searchView;
        // The second argument true submits the query, as pressing search on the keyboard would, so
        // the submit handling runs rather than only the text change.
        searchView.setQuery(query, true);
        app.settle();
        return searchView;
    }

    private static int suggestionCount() throws InterruptedException {
        Thread.sleep(300); // SearchRecentSuggestions saves on its own thread
        // Returns the row count of the suggestions table; try-with-resources closes the cursor
        // after counting.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SUGGESTIONS, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void findItemsListsMatchesWithCategoryAndOpensThem() {
        // Both items hold "Alpha" in a field and the query is lowercase "alpha", so the expected
        // count of 2 shows matching ignores case.
        AppDriver app = startWithItem();
        // Read before the second item is added; the row's second line must show this category's
        // title through R.string.itemcate.
        String category = app.main().getViewModel().dataLive.getValue().groups.get(1).title;
        addItem(app, "Card", "Alpha-456", false);
        search(app, "alpha");
        FindResultsFragment find = (FindResultsFragment) app.fragment("find");
        assertNotNull(find);
        RecyclerView list = find.requireView().findViewById(R.id.resultlist);
        // Measuring and laying out with a fixed 1000×1000 box makes the RecyclerView create its
        // child rows; without it getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, find.adapter.getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Bank", ((TextView) row.findViewById(R.id.nameview)).getText().toString());
        assertEquals(app.text(R.string.itemcate, category), ((TextView) row.findViewById(R.id.line2)).getText().toString());
        ImageView star = row.findViewById(R.id.favrating);
        assertEquals(View.VISIBLE, star.getVisibility());
        assertEquals(R.drawable.ic_star_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Row 1 is "Card", added with favourite false, so its star is GONE while Bank's star is
        // visible with the filled drawable.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.favrating).getVisibility());
        // Tapping a result row opens the item viewer fragment tagged "view".
        app.tap(row);
        assertNotNull(app.fragment("view"));
    }

    @Test
    public void findCategoryByNameSelectsItInMainList() {
        AppDriver app = startWithItem();
        CategoryRecord category = app.main().getViewModel().dataLive.getValue().groups.get(1);
        // Searches for a category's title instead of an item's text.
        search(app, category.title);
        FindResultsFragment find = (FindResultsFragment) app.fragment("find");
        RecyclerView list = find.requireView().findViewById(R.id.resultlist);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Tapping the first result closes the find fragment and makes that category the view
        // model's selectedGroup.
        app.tap(list.getChildAt(0));
        assertNull(app.fragment("find"));
        assertEquals(category.categoryId, app.main().getViewModel().selectedGroup.categoryId);
    }

    @Test
    public void favouriteQueryListsFavouritesInMainList() {
        AppDriver app = startWithItem();
        // This special query does not open the find fragment; it replaces group 1 of the main list
        // with a search group titled R.string.favs that holds only favourite items, here the
        // single item "Bank".
        search(app, "::FavouriteRating::");
        CategoryList data = app.main().getViewModel().dataLive.getValue();
        CategoryRecord group = data.groups.get(1);
        assertEquals(CategoryRecord.GROUP_SEARCH, group.categoryId);
        assertEquals(app.text(R.string.favs), group.title);
        assertEquals(1, data.itemsOf(group).size());
        assertNull(app.fragment("find"));
    }

    /** The system's search service, which Robolectric lacks: reads MainActivity's searchable meta-data. */
    @Implements(SearchManager.class)
    public static class SearchService extends ShadowSearchManager {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) {
            try {
                ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
                return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                        ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                        ClassParameter.from(ActivityInfo.class, info), ClassParameter.from(int.class, 0));
            } catch (PackageManager.NameNotFoundException e) {
                // A missing activity fails the test at once instead of returning null searchable
                // info.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    @Config(shadows = SearchService.class)
    public void recentSearchIsKeptAndTappingItSearchesAgain() throws Exception {
        AppDriver app = startWithItem();
        search(app, "alpha");
        // Submitting "alpha" stored exactly one recent query.
        assertEquals(1, suggestionCount());
        // commitNow removes the first find fragment at once, so the later fragment("find") lookup
        // can only return the one opened by the suggestion tap.
        app.fragment("find").getParentFragmentManager().beginTransaction().remove(app.fragment("find")).commitNow();
        Toolbar toolbar = app.activity().findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.menusearch).expandActionView();
        SearchView searchView = app.main().searchView;
        // The list the suggestion filter would show after typing "al" (the filter skips windows
        // that Robolectric reports as not visible).
        searchView.getSuggestionsAdapter().changeCursor(app.activity().getContentResolver().query(
                Uri.parse("content://com.briderio.pifile.SuggestionProvider/search_suggest_query"), null, " ?", new String[] {"al"}, null));
        assertEquals(1, searchView.getSuggestionsAdapter().getCount());
        SearchView.SearchAutoComplete text = searchView.findViewById(R.id.search_src_text);
        // Calls the text box's item click listener for position 0 directly, acting as a tap on the
        // one suggestion.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        app.settle();
        // The reopened find fragment carries the suggestion's text as its "FindText" argument.
        assertEquals("alpha", ((FindResultsFragment) app.fragment("find")).requireArguments().getString("FindText"));
    }

    @Test
    public void settingsClearSearchHistoryAndFingerprintSwitch() throws Exception {
        AppDriver app = AppDriver.start();
        // Saves one query with the provider's authority and DATABASE_MODE_QUERIES, so there is
        // history for the Clear search entry to remove.
        new SearchRecentSuggestions(app.activity(), "com.briderio.pifile.SuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES).saveRecentQuery("alpha", null);
        assertEquals(1, suggestionCount());
        app.menu(R.id.action_settings);
        // The settings screen is started for a result; Robolectric records the intent but does not
        // launch it, so the activity is built from that intent below.
        Intent started = shadowOf(app.activity()).getNextStartedActivityForResult().intent;
        assertEquals(OptionsActivity3.class.getName(), started.getComponent().getClassName());
        OptionsActivity3 options = Robolectric.buildActivity(OptionsActivity3.class, started).setup().get();
        app.settle();
        OptionsActivity3.SettingsFragment prefs = (OptionsActivity3.SettingsFragment)
                options.getSupportFragmentManager().getFragments().get(0);
        // No enrolled fingerprint under Robolectric: the switch is hidden.
        assertNull(prefs.findPreference(options.getString(R.string.use_fingerprint_to_authenticate_key)));
        SwitchPreference lockAuto = prefs.findPreference("LockAuto");
        lockAuto.performClick();
        // The default passed to getBoolean is the opposite of the switch state, so a missing
        // "LockAuto" key fails the check; it passes only if the click stored the new state.
        assertEquals(lockAuto.isChecked(), PreferenceManager.getDefaultSharedPreferences(options).getBoolean("LockAuto", !lockAuto.isChecked()));
        Preference clear = prefs.findPreference("ClearSearch");
        clear.performClick();
        app.settle();
        ((AlertDialog) app.lastDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertEquals(1, suggestionCount());
        clear.performClick();
        app.settle();
        ((AlertDialog) app.lastDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals(0, suggestionCount());
    }

    @Test
    public void oldSettingsAreCopiedOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds the old preferences file with two values before the app first starts.
        context.getSharedPreferences("AndroidPIFileConfigs", Context.MODE_PRIVATE).edit()
                .putBoolean("LockAuto", false).putInt("PwdLen", 14).commit();
        AppDriver.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertFalse(prefs.getBoolean("LockAuto", true));
        assertEquals(14, prefs.getInt("PwdLen", 0));
        // After the copy, "Version" in the default preferences is set to 101.
        assertEquals(101, prefs.getInt("Version", 0));
        // Changing PwdLen and starting again must keep 8, showing that the old file is not copied
        // a second time.
        prefs.edit().putInt("PwdLen", 8).commit();
        AppDriver.start();
        assertEquals(8, prefs.getInt("PwdLen", 0));
    }

    @Test
    public void aboutShowsVersionYearsDemoNoticeAndBringsFabBack() {
        AppDriver app = AppDriver.startWithNewFile("secret1");
        View fab = app.activity().findViewById(R.id.fab);
        app.menu(R.id.about);
        View about = app.fragment("dialog").requireView();
        // The version line must begin with R.string.version formatted with an empty argument,
        // whatever version text follows.
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().startsWith(app.text(R.string.version, "")));
        assertTrue(((TextView) about.findViewById(R.id.cp)).getText().toString().matches("Copyright © 2010 - \\d{4}"));
        assertEquals(app.text(R.string.weblink), ((TextView) about.findViewById(R.id.weblink)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.demomsg).getVisibility());
        // While the about dialog is open, the floating action button is not visible; closing the
        // dialog must show it again.
        assertTrue(fab.getVisibility() != View.VISIBLE);
        tapNavigation(about);
        app.settle();
        assertNull(app.fragment("dialog"));
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    /**
     * Clicks every ImageButton child of the dialog's toolbar, which includes the navigation icon,
     * then idles the main looper so the click's effects are done before the asserts.
     */
    private static void tapNavigation(View root) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void guideHandsViewIntentToSystem() {
        AppDriver app = AppDriver.startWithNewFile("secret1");
        app.menu(R.id.guide);
        // The guide entry hands an ACTION_VIEW intent to the system instead of opening a screen in
        // the app; the test checks the action and the exact data string.
        Intent view = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.vendor.example/AnPIFileGuide.pdf", view.getDataString());
    }

    @Test
    public void keyAppWithWrongKeyShowsBadKeyAndStaysInDemoMode() {
        // A fake key app: its activity is registered with an ACTION_MAIN plus CATEGORY_INFO filter
        // so the app finds it at start and launches it for a result.
        ComponentName check = new ComponentName("com.briderio.pifile.fullkey", "com.briderio.pifile.fullkey.CheckActivity");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(check);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_INFO);
        pm.addIntentFilterForActivity(check, filter);
        AppDriver app = AppDriver.start();
        ShadowActivity.IntentForResult launched = shadowOf(app.activity()).getNextStartedActivityForResult();
        assertEquals(check, launched.intent.getComponent());
        // Returns RESULT_OK with a "LicenseKey" extra that is not a valid key; the app then shows
        // R.string.badkey, keeps demoMode, and leaves "FullCheck" false.
        shadowOf(app.activity()).receiveResult(launched.intent, Activity.RESULT_OK, new Intent().putExtra("LicenseKey", "not-a-key"));
        app.settle();
        MessageDialogFragment message = (MessageDialogFragment) app.fragment("message");
        assertEquals(app.text(R.string.badkey), message.requireArguments().getString("Message"));
        assertTrue(app.main().getViewModel().demoMode);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app.activity()).getBoolean("FullCheck", false));
    }

    @Test
    public void withoutKeyAppNoCheckIsLaunchedAndDemoModeHolds() {
        AppDriver app = AppDriver.start();
        // With no key app installed, nothing is started for a result at launch, demo mode holds,
        // and "DemoStatus" is stored as true.
        assertNull(shadowOf(app.activity()).getNextStartedActivityForResult());
        assertTrue(app.main().getViewModel().demoMode);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.activity()).getBoolean("DemoStatus", false));
    }
}
