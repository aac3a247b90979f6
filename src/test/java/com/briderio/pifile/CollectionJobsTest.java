/*
 * Checks collection and category jobs through the drawer's NavigationView, the Manage collections
 * list, the add and edit dialogs and each category row's popup menu. Each test starts on a new
 * data file. Collections are read back from drawer menu items in MainActivity.COLLECTION_GROUP,
 * and categories from the main view model's dataLive groups. Helpers wait past the dialogs'
 * delayed focus before typing, pick icons from the "pickimage" grid and save with the toolbar OK,
 * each step followed by a settle so results post back before the asserts.
 */
package com.briderio.pifile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ui.CategoryRecord;

/** J07-J15: collections (drawer, Manage collections) and categories (main list and its popup). */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = AppDriver.startWithNewFile("secret12");
    }

    // J07
    @Test
    public void createCollectionListsAndOpensIt() {
        // Counting first keeps the test free of how many collections a new file starts with.
        int before = collections().size();
        addCollection("Work", 5);
        assertEquals(before + 1, collections().size());
        assertTrue(collections().contains("Work"));
        // The drawer header shows the count formatted with the numcols string.
        assertEquals(app.text(R.string.numcols, before + 1), header());
        // The stored option matches the newest collection's id: adding a collection opens it and
        // remembers it as current.
        assertEquals(app.main().getViewModel().repository.getStoredOptionValue(), lastCollectionId());
    }

    // J08
    @Test
    public void switchCollectionLoadsItsCategories() {
        addCategory("Bank");
        addCollection("Work", 5);
        // The new collection becomes current, so a category of the first one is no longer listed.
        assertFalse(categories().contains("Bank"));
        // Selects the drawer item with id 1, the collection Bank was added to.
        drawer(1);
        assertTrue(categories().contains("Bank"));
    }

    // J09
    @Test
    public void renameCollectionShowsInItsRow() {
        drawer(R.id.managecols);
        // Tapping row 0 opens the edit dialog tagged "editcoll".
        app.tap(row(0));
        Fragment edit = app.fragment("editcoll");
        name(edit, "Private");
        pickIcon(edit, R.id.imgbtn, 9);
        app.tapToolbar(edit.requireView(), R.id.ok);
        // row() lays the list out again, so the rebound row shows the new name.
        assertEquals("Private", ((TextView) row(0).findViewById(R.id.nameview)).getText().toString());
        assertTrue(collections().contains("Private"));
    }

    // J10
    @Test
    public void deleteCollectionRemovesItAndItsCategories() {
        addCollection("Work", 5);
        addCategory("Desk");
        long work = lastCollectionId();
        drawer(R.id.managecols);
        // the last row's delete button stays clear of the add button
        app.touch(list().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete));
        // The touch must land on the delete button only and not open the add dialog through the
        // floating button.
        assertNull(app.fragment("addcoll"));
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list().getAdapter().getItemCount());
        assertFalse(collections().contains("Work"));
        assertFalse(categories().contains("Desk"));
        // Counts rows in the database directly, so the collection's categories are shown to be
        // deleted rather than just hidden.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(app.main().getViewModel().repository.getDb().database,
                "Categories", "CollectionID = ?", new String[] {String.valueOf(work)}));
        // With a single collection left its delete button is disabled, so the last collection
        // cannot be removed.
        assertFalse(row(0).findViewById(R.id.delete).isEnabled());
        // The floating button still works and opens the add dialog.
        app.touch(app.fragment("managecoll").requireView().findViewById(R.id.fab));
        assertNotNull(app.fragment("addcoll"));
    }

    // J11
    @Test
    public void addCategoryIsListedAndSelected() {
        addCategory("Bank");
        assertTrue(categories().contains("Bank"));
        // A new category becomes the selected group.
        assertEquals("Bank", app.main().getViewModel().selectedGroup.title);
    }

    // J12
    @Test
    public void copyCategoryKeepsNameAndIcons() {
        addCategory("Bank");
        categoryMenu("Bank", R.id.createcopy);
        // The copy dialog has the same delayed focus request, and the copied name is kept as it
        // stands.
        typing();
        app.tapToolbar(app.fragment("copycate").requireView(), R.id.ok);
        List<CategoryRecord> copies = groups("Bank");
        assertEquals(2, copies.size());
        // Both records carry the title Bank, and the copy must keep both icon ids.
        assertEquals(copies.get(0).imageId, copies.get(1).imageId);
        assertEquals(copies.get(0).defaultImageId, copies.get(1).defaultImageId);
    }

    // J13
    @Test
    public void editCategoryRenamesAndResorts() {
        addCategory("Bank");
        addCategory("Cards");
        categoryMenu("Bank", R.id.edit);
        Fragment edit = app.fragment("editcate");
        name(edit, "Zoo");
        app.tapToolbar(edit.requireView(), R.id.ok);
        List<String> names = categories();
        assertFalse(names.contains("Bank"));
        // Categories are listed by title, so "Zoo" moves to the end.
        assertEquals("Zoo", names.get(names.size() - 1));
    }

    // J14
    @Test
    public void deleteCategoryAsksAndRemovesIt() {
        addCategory("Bank");
        categoryMenu("Bank", R.id.delete);
        // The negative button keeps the category.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(categories().contains("Bank"));
        categoryMenu("Bank", R.id.delete);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(categories().contains("Bank"));
        // Reloading from the store shows the deletion was written, not only dropped from the list.
        app.main().getViewModel().loadData();
        app.settle();
        assertFalse(categories().contains("Bank"));
    }

    // J15
    @Test
    public void moveCategoryToAnotherCollection() {
        addCategory("Bank");
        addCollection("Work", 5);
        drawer(1);
        // Bank now sits in the current collection again after switching back to item 1.
        categoryMenu("Bank", R.id.moveto);
        AlertDialog dialog = (AlertDialog) app.lastDialog();
        // The move dialog lists the other collections only, so with two collections there is one
        // choice.
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 0, 0);
        app.settle();
        assertFalse(categories().contains("Bank"));
        drawer(2);
        assertTrue(categories().contains("Bank"));
    }

    @Test
    public void moveWithOneCollectionOffersNothing() {
        addCategory("Bank");
        categoryMenu("Bank", R.id.moveto);
        // With a single collection the move dialog offers no target.
        assertEquals(0, ((AlertDialog) app.lastDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void blankNamesAreRefused() {
        int before = collections().size();
        int categories = categories().size();
        // A blank name leaves the dialog open and adds nothing.
        addCollection("", 5);
        assertEquals(before, collections().size());
        assertTrue(app.fragment("addcoll").isAdded());
        app.tap(app.activity().findViewById(R.id.fab));
        // Waits out the focus request but types no name, so the category name stays blank.
        typing();
        app.tapToolbar(app.fragment("addcate").requireView(), R.id.ok);
        assertTrue(app.fragment("addcate").isAdded());
        assertEquals(categories, categories().size());
    }

    @Test
    public void demoModeStopsAtFourCollections() {
        // Adds collections until there are four, whatever the starting count.
        while (collections().size() < 4) {
            addCollection("C" + collections().size(), 5);
        }
        // Past four, the add entry shows the maxdemomsg dialog instead of opening the add dialog.
        drawer(R.id.addcol);
        assertNull(app.fragment("addcoll"));
        assertEquals(app.text(R.string.maxdemomsg), ((TextView) app.lastDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void categoryRowShowsItsOwnIcon() {
        app.tap(app.activity().findViewById(R.id.fab));
        Fragment add = app.fragment("addcate");
        name(add, "Bank");
        pickIcon(add, R.id.imgbtn, 3);
        pickIcon(add, R.id.defimgbtn, 8);
        app.tapToolbar(add.requireView(), R.id.ok);
        CategoryRecord bank = groups("Bank").get(0);
        // Different picks let the check tell the row's icon from the default icon.
        assertTrue(bank.imageId != bank.defaultImageId);
        // getGroupView builds a row without a convertView; its drawable must come from iconIds at
        // the category's imageId.
        View row = app.main().adapter.getGroupView(categories().indexOf("Bank"), false, null, listView());
        assertEquals(m3.AppUtils.iconIds[bank.imageId], org.robolectric.Shadows.shadowOf(((android.widget.ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
    }

    // --- helpers ---

    private NavigationView nav() {
        return app.activity().findViewById(R.id.nav_view);
    }

    private void drawer(int itemId) {
        // performIdentifierAction runs a drawer item as if tapped.
        nav().getMenu().performIdentifierAction(itemId, 0);
        app.settle();
    }

    private List<String> collections() {
        List<String> names = new ArrayList<>();
        Menu menu = nav().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Only items in the collection group count; other drawer items such as Add and Manage
            // collections are left out.
            if (item.getGroupId() == MainActivity.COLLECTION_GROUP) {
                names.add(item.getTitle().toString());
            }
        }
        return names;
    }

    private long lastCollectionId() {
        ArrayList<app.ui.CollectionRecord> all = app.main().getViewModel().dataCollections.getValue();
        // The last entry of dataCollections is taken as the one most recently added.
        return all.get(all.size() - 1).collectionId;
    }

    private String header() {
        return ((TextView) nav().getHeaderView(0).findViewById(R.id.coltitle)).getText().toString();
    }

    private void name(Fragment dialog, String name) {
        typing();
        ((TextView) dialog.requireView().findViewById(R.id.nameedit)).setText(name);
    }

    /** A user takes longer to type than the dialogs' delayed focus requests (500 ms) wait. */
    private void typing() {
        // Advances the main looper's clock by one second, running the delayed tasks due within it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void pickIcon(Fragment dialog, int buttonId, int position) {
        app.tap(dialog.requireView().findViewById(buttonId));
        GridView grid = app.fragment("pickimage").requireView().findViewById(R.id.imglist);
        // Item id is passed equal to position.
        grid.performItemClick(null, position, position);
        app.settle();
    }

    private void addCollection(String name, int icon) {
        drawer(R.id.addcol);
        Fragment dialog = app.fragment("addcoll");
        name(dialog, name);
        pickIcon(dialog, R.id.imgbtn, icon);
        app.tapToolbar(dialog.requireView(), R.id.ok);
    }

    private void addCategory(String name) {
        app.tap(app.activity().findViewById(R.id.fab));
        Fragment dialog = app.fragment("addcate");
        name(dialog, name);
        app.tapToolbar(dialog.requireView(), R.id.ok);
    }

    private ExpandableListView listView() {
        return app.main().requireView().findViewById(R.id.itemlist);
    }

    private List<String> categories() {
        List<String> names = new ArrayList<>();
        for (CategoryRecord group : app.main().getViewModel().dataLive.getValue().groups) {
            names.add(group.title);
        }
        return names;
    }

    private List<CategoryRecord> groups(String title) {
        List<CategoryRecord> found = new ArrayList<>();
        for (CategoryRecord group : app.main().getViewModel().dataLive.getValue().groups) {
            if (title.equals(group.title)) {
                found.add(group);
            }
        }
        return found;
    }

    private void categoryMenu(String title, int itemId) {
        ExpandableListView lv = listView();
        int group = categories().indexOf(title);
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // getChildAt indexes visible rows only, so the first visible position is subtracted from
        // the flat position.
        View rowView = lv.getChildAt(flat - lv.getFirstVisiblePosition());
        app.tap(rowView.findViewById(R.id.morebtn));
        // tapPopup picks the item from the newest window holding a list, which is the popup just
        // shown.
        app.tapPopup(itemId);
    }

    private RecyclerView list() {
        return app.fragment("managecoll").requireView().findViewById(R.id.colllist);
    }

    private View row(int position) {
        RecyclerView list = list();
        // Measuring and laying out the list by hand at 480 by 800 pixels binds its view holders,
        // so findViewHolderForAdapterPosition can return them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void confirm(int button) {
        ((AlertDialog) app.lastDialog()).getButton(button).performClick();
        app.settle();
    }
}
