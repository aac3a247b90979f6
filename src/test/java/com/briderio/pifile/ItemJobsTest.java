/*
 * Exercises item work in the main list of a running app. It covers adding an item of a chosen
 * type, viewing details, copying a value, editing, duplicating, deleting, favouriting, moving,
 * changing type, and the form's password and month/year helpers. setUp opens a new file and adds
 * category Bank through the floating button. Tests reach the row menus through categoryMenu and
 * itemMenu, which lay out the expandable list by hand to find the on-screen row, and through
 * tapPopup, which finds the popup's list among the window roots. Results are checked against the
 * view model's live data via group and names, against raw SQL on the store's database, or against
 * fragments found by tag.
 */
package com.briderio.pifile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.ui.ItemSummary;
import app.ui.CategoryRecord;
import app.ui.ItemDetailFragment;
import app.ui.ListDisplayItem;
import app.ui.PiFileStore;

/** J16-J26: items (category popup Add, item rows, their popup, details and the item form). */
@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest {
    // Types as the picker lists them (sorted by name).
    private static final int BANK = 0, CARD = 1, LOGIN = 3;
    /**
     * A fresh driver is set in setUp for each test, so no items or preferences carry over between
     * tests.
     */
    private AppDriver app;

    @Before
    public void setUp() {
        // Every test begins with Bank present, so group("Bank") always resolves.
        app = AppDriver.startWithNewFile("secret12");
        addCategory("Bank");
    }

    // J16
    @Test
    public void addItemOfChosenTypeIsListedAndStoredEncrypted() {
        // The CARD form shows the card labels, a numeric fourth slot and a hidden seventh layout,
        // so the form's labels, input types and visible fields follow the chosen type.
        Fragment form = openNewItem("Bank", CARD);
        assertEquals("Card number", hint(form, 0));
        assertEquals("Security code", hint(form, 3));
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, edit(form, 3).getInputType());
        assertEquals(View.GONE, form.requireView().findViewById(R.id.textlayout7).getVisibility());
        fill(form, "Visa", "4111", "J Smith");
        ((TextView) form.requireView().findViewById(R.id.noteedit)).setText("gold");
        app.tapToolbar(form.requireView(), R.id.ok);
        assertEquals(List.of("Visa"), names("Bank"));
        // Reads the raw columns. Name must not contain the plain text, while Field1 and Note
        // decode back through decodeText, so values are stored encoded. ModifiedDate only has to
        // be set.
        try (Cursor c = store().getDb().database.rawQuery("SELECT Name, Field1, ModifiedDate, Note FROM Items", null)) {
            assertTrue(c.moveToFirst());
            assertFalse(new String(c.getBlob(0)).contains("Visa"));
            assertEquals("4111", store().decodeText(c.getBlob(1)));
            assertEquals("gold", store().decodeText(c.getBlob(3)));
            assertNotNull(c.getString(2));
        }
        // The list redraws with the new row (its child id is read from the entry).
        assertEquals("Visa", ((TextView) itemRow("Bank", "Visa").findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void cancellingTheTypeChoiceOpensNoForm() {
        categoryMenu("Bank", R.id.add);
        // Negative on the type picker must leave no newitem fragment behind.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertNull(app.fragment("newitem"));
    }

    @Test
    public void demoModeRefusesASixthItem() {
        // Five items are added first. The next Add must show the maxdemomsg dialog instead of the
        // type picker, and the list keeps five items.
        for (int i = 0; i < 5; i++) {
            addItem("Bank", LOGIN, "L" + i, "u" + i);
        }
        categoryMenu("Bank", R.id.add);
        assertEquals(app.text(R.string.maxdemomsg), ((TextView) app.lastDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(5, names("Bank").size());
    }

    @Test
    public void blankNameIsRefused() {
        Fragment form = openNewItem("Bank", LOGIN);
        // No name is filled in, so OK keeps the form added and nothing is stored.
        app.tapToolbar(form.requireView(), R.id.ok);
        assertTrue(form.isAdded());
        assertTrue(names("Bank").isEmpty());
    }

    // J17
    @Test
    public void tappingAnItemShowsItsDetails() {
        // The second value is empty and gives no detail row. The rows shown are the three filled
        // values, then the last-update row, four in all.
        addItem("Bank", LOGIN, "Mail", "joe", "", "www.example.com", "joe@example.com");
        ItemDetailFragment view = openDetails("Bank", "Mail");
        assertEquals("Mail", ((TextView) view.requireView().findViewById(R.id.headertext)).getText().toString());
        List<String> rows = new ArrayList<>();
        for (ListDisplayItem row : view.items) {
            rows.add(row.prefix + row.dispText);
        }
        assertEquals("User name:joe", rows.get(0));
        assertEquals("Web site:www.example.com", rows.get(1));
        assertEquals("E-mail:joe@example.com", rows.get(2));
        assertEquals(app.text(R.string.lastupdate), view.items.get(3).prefix);
        assertEquals(4, rows.size());
        // The web site row gets one URL span, and the e-mail row gets a mailto link.
        TextView web = detailRow(view, 1).findViewById(R.id.itemdata);
        assertEquals(1, web.getUrls().length);
        TextView mail = detailRow(view, 2).findViewById(R.id.itemdata);
        assertTrue(mail.getUrls()[0].getURL().startsWith("mailto:"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w900dp-h700dp-land")
    public void dualPaneShowsDetailsInTheSidePane() {
        addItem("Bank", LOGIN, "Mail", "joe");
        View row = itemRow("Bank", "Mail");
        // Under the wide landscape qualifier, clicking the row must not add the view fragment. The
        // details appear instead in the fragment held by R.id.details.
        listView().performItemClick(row, listView().getPositionForView(row), row.getId());
        app.settle();
        assertNull(app.fragment("view"));
        ItemDetailFragment pane = (ItemDetailFragment) app.activity().getSupportFragmentManager().findFragmentById(R.id.details);
        assertEquals("Mail", ((TextView) pane.requireView().findViewById(R.id.headertext)).getText().toString());
        assertEquals("joe", pane.items.get(0).dispText);
    }

    // J18
    @Test
    public void copyIconPutsValueOnClipboard() {
        addItem("Bank", LOGIN, "Mail", "joe");
        ItemDetailFragment view = openDetails("Bank", "Mail");
        // The copy icon on the first detail row puts its value, not its label, on the clipboard.
        app.tap(detailRow(view, 0).findViewById(R.id.copy));
        ClipboardManager clip = (ClipboardManager) app.activity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("joe", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // J19
    @Test
    public void editItemOpensFilledAndSavesChanges() {
        addItem("Bank", LOGIN, "Mail", "joe");
        // Edit opens the edititem form filled from the stored item. The values typed there replace
        // the name and the first field.
        itemMenu("Bank", "Mail", R.id.edit);
        Fragment form = app.fragment("edititem");
        assertEquals("Mail", text(form, R.id.nameedit));
        assertEquals("joe", edit(form, 0).getText().toString());
        fill(form, "Post", "ann");
        app.tapToolbar(form.requireView(), R.id.ok);
        assertEquals(List.of("Post"), names("Bank"));
        ListDisplayItem first = openDetails("Bank", "Post").items.get(0);
        assertEquals("User name:ann", first.prefix + first.dispText);
    }

    @Test
    public void cancelledEditChangesNothing() {
        addItem("Bank", LOGIN, "Mail", "joe");
        itemMenu("Bank", "Mail", R.id.edit);
        Fragment form = app.fragment("edititem");
        fill(form, "Post");
        ((androidx.appcompat.widget.Toolbar) form.requireView().findViewById(R.id.toolbar)).getChildAt(0).performClick();
        app.settle();
        assertEquals(List.of("Mail"), names("Bank"));
    }

    // J20
    @Test
    public void createCopyMakesASecondItem() {
        addItem("Bank", LOGIN, "Mail", "joe");
        // Create copy opens the same prefilled edititem form. Saving under a new name adds a
        // second row and leaves the first one in place.
        itemMenu("Bank", "Mail", R.id.createcopy);
        Fragment form = app.fragment("edititem");
        assertEquals("joe", edit(form, 0).getText().toString());
        fill(form, "Mail 2");
        app.tapToolbar(form.requireView(), R.id.ok);
        assertEquals(List.of("Mail", "Mail 2"), names("Bank"));
        assertEquals(2, count("SELECT COUNT(*) FROM Items"));
    }

    // J21, S5, S9
    @Test
    public void deleteItemLeavesCategoryAndFavouritesButNotOthersAttachment() throws Exception {
        // Only Keep gets an attachment and only Gone is starred. Deleting Gone must remove it from
        // Bank and favourites, while the attachment zip and Keep's attachment row remain.
        addItem("Bank", LOGIN, "Keep", "a");
        addItem("Bank", LOGIN, "Gone", "b");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("scan".getBytes());
        }
        store().addAttachment(app.activity(), item("Bank", "Keep").itemId, file.getAbsolutePath());
        app.tap(itemRow("Bank", "Gone").findViewById(R.id.favrating));
        assertTrue(names(app.text(R.string.favs)).contains("Gone"));
        itemMenu("Bank", "Gone", R.id.delete);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Keep"), names("Bank"));
        assertFalse(names(app.text(R.string.favs)).contains("Gone"));
        assertEquals(1, count("SELECT COUNT(*) FROM Items"));
        assertTrue(store().attachPath.exists());
        assertNotNull(store().getDb().getItemAttachment(item("Bank", "Keep").itemId));
    }

    // J22
    @Test
    public void starTogglesFavourite() {
        addItem("Bank", LOGIN, "Mail", "joe");
        String favs = app.text(R.string.favs);
        app.tap(itemRow("Bank", "Mail").findViewById(R.id.favrating));
        assertEquals(List.of("Mail"), names(favs));
        // With one item, count returns that row's Favourite column, so it reads the stored flag: 1
        // after the first tap, 0 after the second.
        assertEquals(1, count("SELECT Favourite FROM Items"));
        app.tap(itemRow("Bank", "Mail").findViewById(R.id.favrating));
        assertTrue(names(favs).isEmpty());
        assertEquals(0, count("SELECT Favourite FROM Items"));
    }

    // J23
    @Test
    public void moveItemToAnotherCategory() {
        addCategory("Cards");
        addItem("Bank", LOGIN, "Mail", "joe");
        itemMenu("Bank", "Mail", R.id.moveto);
        AlertDialog dialog = (AlertDialog) app.lastDialog();
        ListView list = dialog.getListView();
        // Finds Cards by the text of each list entry instead of assuming where the move dialog
        // lists it.
        int cards = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Cards".equals(String.valueOf(list.getAdapter().getItem(i)))) {
                cards = i;
            }
        }
        list.performItemClick(null, cards, cards);
        app.settle();
        assertTrue(names("Bank").isEmpty());
        assertEquals(List.of("Mail"), names("Cards"));
    }

    // J24
    @Test
    public void changeTypeRelabelsStoredValues() {
        addItem("Bank", LOGIN, "Mail", "joe", "pw");
        itemMenu("Bank", "Mail", R.id.changetype);
        // Negative on the change-type dialog keeps the login labels. Picking BANK afterwards
        // relabels the same stored values, joe and pw, with the new type's field names.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("User name:", openDetails("Bank", "Mail").items.get(0).prefix);
        // The details dialog is dismissed before the row menu is reached again.
        closeDetails();
        itemMenu("Bank", "Mail", R.id.changetype);
        pickFromList(BANK);
        ItemDetailFragment view = openDetails("Bank", "Mail");
        assertEquals("Bank:joe", view.items.get(0).prefix + view.items.get(0).dispText);
        assertEquals("Account number:pw", view.items.get(1).prefix + view.items.get(1).dispText);
    }

    // J25
    @Test
    public void generatedPasswordGoesIntoTheFocusedField() {
        Fragment form = openNewItem("Bank", LOGIN);
        MenuItem gen = toolbarItem(form, R.id.genpwd);
        // The generate item is disabled until an edit field has focus.
        assertFalse(gen.isEnabled());
        edit(form, 1).requestFocus();
        assertTrue(gen.isEnabled());
        app.tapToolbar(form.requireView(), R.id.genpwd);
        AlertDialog dialog = (AlertDialog) app.lastDialog();
        ((TextView) dialog.findViewById(R.id.pwdlen)).setText("16");
        ((android.widget.CheckBox) dialog.findViewById(R.id.incSym)).setChecked(false);
        ((android.widget.CheckBox) dialog.findViewById(R.id.inca)).setChecked(false);
        app.tap(dialog.findViewById(R.id.genBtn));
        String pwd = ((TextView) dialog.findViewById(R.id.pwd)).getText().toString();
        // With length 16 and incSym and inca unchecked, the result may hold only upper-case
        // letters and digits.
        assertTrue(pwd, pwd.matches("[A-Z0-9]{16}"));
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(pwd, edit(form, 1).getText().toString());
        // The length and the Incaz flag are saved to default preferences when the dialog is
        // confirmed.
        assertEquals(16, prefs().getInt("PwdLen", 0));
        assertFalse(prefs().getBoolean("Incaz", true));
    }

    @Test
    public void passwordLengthThatIsNotANumberFallsBackToTen() {
        Fragment form = openNewItem("Bank", LOGIN);
        edit(form, 1).requestFocus();
        app.tapToolbar(form.requireView(), R.id.genpwd);
        AlertDialog dialog = (AlertDialog) app.lastDialog();
        ((TextView) dialog.findViewById(R.id.pwdlen)).setText("ten");
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(10, edit(form, 1).getText().length());
        assertEquals(10, prefs().getInt("PwdLen", 0));
    }

    // J26
    @Test
    public void monthYearGoesIntoTheFocusedField() {
        Fragment form = openNewItem("Bank", CARD);
        edit(form, 2).requestFocus();
        app.tapToolbar(form.requireView(), R.id.insdate);
        AlertDialog dialog = (AlertDialog) app.lastDialog();
        // Entry 1 is picked and must look like two digits, a slash and four digits. It is written
        // into the focused third slot.
        String first = String.valueOf(dialog.getListView().getAdapter().getItem(1));
        assertTrue(first, first.matches("\\d\\d/\\d{4}"));
        dialog.getListView().performItemClick(null, 1, 1);
        app.settle();
        assertEquals(first, edit(form, 2).getText().toString());
    }

    // --- helpers ---

    private PiFileStore store() {
        // Reaches the store through the main fragment's view model, the same instance the list
        // reads from.
        return app.main().getViewModel().repository;
    }

    private android.content.SharedPreferences prefs() {
        // This is the preference file the generator dialog writes its options to.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(app.activity());
    }

    /**
     * Returns the first column of the first row as an int. For COUNT(*) that is the row count; for
     * other queries it is the first row's value.
     */
    private int count(String sql) {
        try (Cursor c = store().getDb().database.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private void addCategory(String name) {
        // Adds a category through the floating button and the addcate form, the way a user does.
        app.tap(app.activity().findViewById(R.id.fab));
        Fragment dialog = app.fragment("addcate");
        ((TextView) dialog.requireView().findViewById(R.id.nameedit)).setText(name);
        app.tapToolbar(dialog.requireView(), R.id.ok);
    }

    private Fragment openNewItem(String category, int type) {
        // Opens Add from the category's row menu and picks the type by its list position, which
        // leaves the newitem form showing.
        categoryMenu(category, R.id.add);
        pickFromList(type);
        return app.fragment("newitem");
    }

    private void addItem(String category, int type, String name, String... values) {
        Fragment form = openNewItem(category, type);
        // The values fill the edit slots in order, starting at slot 0.
        fill(form, name, values);
        app.tapToolbar(form.requireView(), R.id.ok);
    }

    private void fill(Fragment form, String name, String... values) {
        ((TextView) form.requireView().findViewById(R.id.nameedit)).setText(name);
        for (int i = 0; i < values.length; i++) {
            edit(form, i).setText(values[i]);
        }
    }

    private TextView edit(Fragment form, int slot) {
        // Maps slots 0 to 5 onto the six edit ids. A higher slot throws
        // ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.textedit1, R.id.textedit2, R.id.textedit3, R.id.textedit4, R.id.textedit5, R.id.textedit6};
        return form.requireView().findViewById(ids[slot]);
    }

    private String hint(Fragment form, int slot) {
        // Only the first four layouts are mapped here, so slots 0 to 3 can be read.
        int[] ids = {R.id.textlayout1, R.id.textlayout2, R.id.textlayout3, R.id.textlayout4};
        return String.valueOf(((TextInputLayout) form.requireView().findViewById(ids[slot])).getHint());
    }

    private String text(Fragment form, int id) {
        return ((TextView) form.requireView().findViewById(id)).getText().toString();
    }

    private MenuItem toolbarItem(Fragment form, int id) {
        return ((androidx.appcompat.widget.Toolbar) form.requireView().findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void pickFromList(int position) {
        ((AlertDialog) app.lastDialog()).getListView().performItemClick(null, position, position);
        app.settle();
    }

    private void confirm(int button) {
        ((AlertDialog) app.lastDialog()).getButton(button).performClick();
        app.settle();
    }

    private ExpandableListView listView() {
        return app.main().requireView().findViewById(R.id.itemlist);
    }

    private int group(String title) {
        // Finds the category's index in the live data groups by title, and throws AssertionError
        // when none matches.
        List<CategoryRecord> groups = app.main().getViewModel().dataLive.getValue().groups;
        for (int i = 0; i < groups.size(); i++) {
            if (title.equals(groups.get(i).title)) {
                return i;
            }
        }
        throw new AssertionError("no category " + title);
    }

    private List<String> names(String category) {
        List<String> names = new ArrayList<>();
        // Items come from live data for that group, so names follow the stored order, not the
        // drawn rows.
        for (Object item : app.main().getViewModel().dataLive.getValue().getItems(app.main().getViewModel().dataLive.getValue().groups.get(group(category)))) {
            names.add(((ItemSummary) item).name);
        }
        return names;
    }

    private ItemSummary item(String category, String name) {
        // The child index is the name's position in names, which assumes the adapter orders
        // children as the live data does. It is -1 when absent.
        return (ItemSummary) app.main().adapter.getChild(group(category), names(category).indexOf(name));
    }

    /** The on-screen row, after the list has laid out its rows. */
    private View row(long packed) {
        ExpandableListView lv = listView();
        // The list is measured and laid out at 480 by 2000 pixels so that its child views exist
        // before getChildAt.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 2000);
        // The flat position minus the first visible position gives the child index. A row beyond
        // the laid-out height is null and fails the assert.
        View row = lv.getChildAt(lv.getFlatListPosition(packed) - lv.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    private void categoryMenu(String title, int itemId) {
        // The packed group position selects the category header row, whose More button opens the
        // popup.
        app.tap(row(ExpandableListView.getPackedPositionForGroup(group(title))).findViewById(R.id.morebtn));
        tapPopup(itemId);
    }

    private View itemRow(String category, String name) {
        int g = group(category);
        // The group is expanded first, so its item rows exist when the list is laid out.
        listView().expandGroup(g);
        app.settle();
        return row(ExpandableListView.getPackedPositionForChild(g, names(category).indexOf(name)));
    }

    private void itemMenu(String category, String name, int itemId) {
        app.tap(itemRow(category, name).findViewById(R.id.morebtn));
        tapPopup(itemId);
    }

    private ItemDetailFragment openDetails(String category, String name) {
        View row = itemRow(category, name);
        ExpandableListView lv = listView();
        // Clicks with the row's flat position and id, as a tap on the row would.
        lv.performItemClick(row, lv.getPositionForView(row), row.getId());
        app.settle();
        return (ItemDetailFragment) app.fragment("view");
    }

    private void closeDetails() {
        ((ItemDetailFragment) app.fragment("view")).dismiss();
        app.settle();
    }

    private View detailRow(ItemDetailFragment view, int index) {
        ListView list = view.requireView().findViewById(R.id.itemlist);
        // Uses the same manual layout as row, so the detail rows exist as children in list order.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(index);
    }

    /** Taps the item with this id in the popup menu shown last (the newest window holding a list). */
    private void tapPopup(int itemId) {
        android.view.WindowManagerGlobal wm = android.view.WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        // Walks the window roots from newest to oldest, so the popup just opened is searched
        // before older windows.
        for (int i = names.length - 1; i >= 0; i--) {
            ListView list = findList(wm.getRootView(names[i]));
            for (int p = 0; list != null && p < list.getAdapter().getCount(); p++) {
                if (((MenuItem) list.getAdapter().getItem(p)).getItemId() == itemId) {
                    // The first list entry whose MenuItem has this id is clicked. If no window has
                    // one, the test fails below.
                    list.performItemClick(null, p, itemId);
                    app.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + itemId);
    }

    private static ListView findList(View view) {
        // Searches depth first, checking the view itself before its children, and returns the
        // first ListView found or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
