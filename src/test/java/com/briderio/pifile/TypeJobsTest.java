/*
 * Robolectric tests for the item-type screens reached from the main menu: creating, renaming and
 * reshaping types, the ten-field limit, copying, deleting and listing the items that use a type.
 * Tests tap through the type list, the type editor, popup menus and line-entry dialogs using
 * AppDriver, then read the types back from the store through getDb with textCodec. fieldNames
 * turns a type's fields into "name/kind/order" strings, so one assert checks names, kinds and
 * order values together. addItem stores a collection, category and item directly, so a type can be
 * in use without the item screens.
 */
package com.briderio.pifile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mobeta.android.dslv.DragSortListView;

import app.ui.CategoryRecord;
import app.ui.CollectionRecord;
import app.ui.FieldEditorFragment;
import app.ui.ItemRecord;
import app.ui.ItemType;
import app.ui.PiFileStore;
import app.ui.TypeEditFragment;
import app.ui.TypeField;
import app.ui.TypeManagerFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs J32-J36: the item types, reached from the main menu's Edit types. */
@RunWith(RobolectricTestRunner.class)
public class TypeJobsTest {

    @Test
    public void j32CreateType() {
        AppDriver app = AppDriver.startWithNewFile("secret1");
        TypeManagerFragment mgr = openTypes(app);
        addType(app, mgr, "Locker");
        TypeEditFragment editor = (TypeEditFragment) app.fragment("edittype");
        assertEquals("Locker", ((TextView) editor.requireView().findViewById(R.id.nameedit)).getText().toString());
        // A new type starts with no fields.
        assertTrue(editor.fieldData.isEmpty());
        // Leaving through the toolbar's navigation button closes the editor, and the list row
        // shows a use count of 0.
        app.tap(navButton(editor.requireView()));
        assertNull(app.fragment("edittype"));
        View row = row(mgr, "Locker");
        assertEquals(app.text(R.string.usedcount, 0), ((TextView) row.findViewById(R.id.line2)).getText().toString());
    }

    @Test
    public void blankTypeNameAddsNothing() {
        AppDriver app = AppDriver.startWithNewFile("secret1");
        TypeManagerFragment mgr = openTypes(app);
        // Counts the stored types so the blank name can be shown to add none.
        int before = store(app).getDb().getAllTypes(store(app).textCodec).size();
        // A name made only of spaces opens no editor and stores no type.
        addType(app, mgr, "   ");
        assertNull(app.fragment("edittype"));
        assertEquals(before, store(app).getDb().getAllTypes(store(app).textCodec).size());
    }

    @Test
    public void j33EditType() {
        AppDriver app = AppDriver.startWithNewFile("secret1");
        TypeManagerFragment mgr = openTypes(app);
        addType(app, mgr, "Locker");
        TypeEditFragment editor = (TypeEditFragment) app.fragment("edittype");
        // Kinds are spinner positions; the fields start as rows 0 Number (kind 1), 1 Code (kind 0)
        // and 2 Place (kind 0).
        addField(app, editor, "Number", 1);
        addField(app, editor, "Code", 0);
        addField(app, editor, "Place", 0);
        // rename a field, change its kind, drag one to another place, remove one
        app.tap(fieldRow(editor, 1).findViewById(R.id.nameview));
        lineDialog(app, "Combination");
        app.tap(fieldRow(editor, 0).findViewById(R.id.popupbtn));
        popup(app, R.string.changetype);
        ((AlertDialog) app.lastDialog()).getListView().performItemClick(null, 3, 3);
        app.settle();
        ((DragSortListView) editor.requireView().findViewById(R.id.itemlist)).moveItem(2, 0);
        app.tap(fieldRow(editor, 2).findViewById(R.id.popupbtn));
        popup(app, R.string.del);
        button(app, DialogInterface.BUTTON_POSITIVE);
        ((TextView) editor.requireView().findViewById(R.id.nameedit)).setText("Safe");
        app.tapToolbar(editor.requireView(), R.id.ok);
        assertNull(app.fragment("edittype"));
        ItemType saved = store(app).getDb().getType(typeId(app, "Safe"), store(app).textCodec);
        assertEquals(2, saved.fields.size());
        // Place comes before Number, and each keeps the fieldOrder it got when added (Place 2,
        // Number 0), not a renumbered position.
        assertEquals("[Place/0/2, Number/3/0]", fieldNames(app, saved.typeId).toString());
        assertNotNull(row(mgr, "Safe"));
    }

    @Test
    public void typeInUseWarnsBeforeRemovingFields() {
        AppDriver app = AppDriver.startWithNewFile("secret1");
        TypeManagerFragment mgr = openTypes(app);
        long login = typeId(app, "Login");
        addItem(app, "Home", "Router", login);
        List<String> fields = fieldNames(app, login);
        // The first pass answers the in-use warning with the negative button, the second with the
        // positive; both close the editor.
        for (int answer : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            app.tap(row(mgr, "Login"));
            TypeEditFragment editor = (TypeEditFragment) app.fragment("edittype");
            app.tap(fieldRow(editor, 0).findViewById(R.id.popupbtn));
            popup(app, R.string.del);
            button(app, DialogInterface.BUTTON_POSITIVE);
            app.tapToolbar(editor.requireView(), R.id.ok);
            // Login is used by one item, so the warning text is R.string.warntypeused with count
            // 1.
            assertTrue(shown(app).contains(app.text(R.string.warntypeused, 1)));
            button(app, answer);
            assertNull(app.fragment("edittype"));
        }
        fields.remove(0);
        // Only one field is gone at the end, so the negative answer saved nothing and the positive
        // answer saved the removal.
        assertEquals(fields, fieldNames(app, login));
    }

    @Test
    public void removedFieldIsSaved() {
        AppDriver app = AppDriver.startWithNewFile("secret1");
        TypeManagerFragment mgr = openTypes(app);
        long login = typeId(app, "Login");
        List<String> fields = fieldNames(app, login);
        app.tap(row(mgr, "Login"));
        TypeEditFragment editor = (TypeEditFragment) app.fragment("edittype");
        ((DragSortListView) editor.requireView().findViewById(R.id.itemlist)).removeItem(fields.size() - 1);
        app.settle();
        app.tapToolbar(editor.requireView(), R.id.ok);
        fields.remove(fields.size() - 1);
        assertEquals(fields, fieldNames(app, login));
    }

    @Test
    public void backOnAChangedTypeSavesItAndStaysInTheTypeList() {
        AppDriver app = AppDriver.startWithNewFile("secret1");
        TypeManagerFragment mgr = openTypes(app);
        addType(app, mgr, "Locker");
        addField(app, (TypeEditFragment) app.fragment("edittype"), "Code", 0);
        // Back on a changed type saves it, closes only the editor, and keeps the activity running
        // with the type list shown.
        app.activity().onBackPressed();
        app.settle();
        assertNull(app.fragment("edittype"));
        assertNotNull(app.fragment("typemgr"));
        assertFalse(app.activity().isFinishing());
        // A first field added with kind 0 is stored with order 0.
        assertEquals("[Code/0/0]", fieldNames(app, typeId(app, "Locker")).toString());
    }

    @Test
    public void tenFieldsAtMost() {
        AppDriver app = AppDriver.startWithNewFile("secret1");
        TypeManagerFragment mgr = openTypes(app);
        addType(app, mgr, "Big");
        TypeEditFragment editor = (TypeEditFragment) app.fragment("edittype");
        for (int i = 1; i <= 10; i++) {
            addField(app, editor, "F" + i, 0);
        }
        // Orders start at 0, so the tenth field has order 9.
        assertEquals(9, editor.fieldData.get(9).fieldOrder);
        // At ten fields the new-field action is hidden, both in this editor and when the saved
        // type is opened again.
        assertFalse(newField(editor).isVisible());
        app.tapToolbar(editor.requireView(), R.id.ok);
        app.tap(row(mgr, "Big"));
        assertFalse(newField((TypeEditFragment) app.fragment("edittype")).isVisible());
    }

    @Test
    public void j34CopyType() {
        AppDriver app = AppDriver.startWithNewFile("secret1");
        TypeManagerFragment mgr = openTypes(app);
        int before = store(app).getDb().getAllTypes(store(app).textCodec).size();
        app.tap(row(mgr, "Login").findViewById(R.id.popupbtn));
        popup(app, R.string.copy);
        // The copy is named after the original plus R.string.acopy in brackets, and it holds the
        // same name/kind/order strings as Login.
        String copyName = "Login (" + app.text(R.string.acopy) + ")";
        assertNotNull(row(mgr, copyName));
        assertEquals(before + 1, store(app).getDb().getAllTypes(store(app).textCodec).size());
        assertEquals(fieldNames(app, typeId(app, "Login")), fieldNames(app, typeId(app, copyName)));
    }

    @Test
    public void j35DeleteType() {
        AppDriver app = AppDriver.startWithNewFile("secret1");
        TypeManagerFragment mgr = openTypes(app);
        app.tap(row(mgr, "Membership").findViewById(R.id.popupbtn));
        popup(app, R.string.del);
        button(app, DialogInterface.BUTTON_POSITIVE);
        assertNull(row(mgr, "Membership"));
        // typeId returns -1 once no stored type has that name.
        assertEquals(-1, typeId(app, "Membership"));
    }

    @Test
    public void j36ItemsUsingType() {
        AppDriver app = AppDriver.startWithNewFile("secret1");
        TypeManagerFragment mgr = openTypes(app);
        addItem(app, "Home", "Router", typeId(app, "Login"));
        app.tap(row(mgr, "Login").findViewById(R.id.popupbtn));
        popup(app, R.string.viewuseditems);
        assertNotNull(app.fragment("viewused"));
        // The used-items screen lists the item and its category through R.string.typeusedon.
        assertTrue(shown(app).contains(app.text(R.string.typeusedon, "Router", "Home")));
    }

    @Test
    public void deleteDisabledForTypeInUse() {
        AppDriver app = AppDriver.startWithNewFile("secret1");
        TypeManagerFragment mgr = openTypes(app);
        addItem(app, "Home", "Router", typeId(app, "Login"));
        app.tap(row(mgr, "Login").findViewById(R.id.popupbtn));
        // Removing a type that an item uses is offered in the popup but disabled.
        assertFalse(popupEntry(app, R.string.del).isEnabled());
    }

    // ---- helpers ----

    private static MenuItem newField(TypeEditFragment editor) {
        return ((Toolbar) editor.requireView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.newfield);
    }

    private static TypeManagerFragment openTypes(AppDriver app) {
        app.menu(R.id.edittypes);
        return (TypeManagerFragment) app.fragment("typemgr");
    }

    private static void addType(AppDriver app, TypeManagerFragment mgr, String name) {
        // The list's floating button opens a line dialog for the new type's name.
        app.tap(mgr.requireView().findViewById(R.id.fab));
        lineDialog(app, name);
    }

    /**
     * Types into the line box of the last dialog shown and confirms with the positive button.
     */
    private static void lineDialog(AppDriver app, String text) {
        ((EditText) app.lastDialog().findViewById(R.id.lineedit)).setText(text);
        button(app, DialogInterface.BUTTON_POSITIVE);
    }

    private static void button(AppDriver app, int which) {
        ((AlertDialog) app.lastDialog()).getButton(which).performClick();
        app.settle();
    }

    /**
     * Opens the "addfield" form from the editor toolbar; kind is the spinner position chosen
     * before OK is tapped.
     */
    private static void addField(AppDriver app, TypeEditFragment editor, String name, int kind) {
        app.tapToolbar(editor.requireView(), R.id.newfield);
        View form = app.fragment("addfield").requireView();
        ((TextView) form.findViewById(R.id.nameedit)).setText(name);
        ((Spinner) form.findViewById(R.id.edittype)).setSelection(kind);
        app.tapToolbar(form, R.id.ok);
    }

    private static View row(TypeManagerFragment mgr, String name) {
        RecyclerView list = mgr.requireView().findViewById(R.id.itemlist);
        list.measure(0, 0);
        // A 5000-pixel-tall layout makes the RecyclerView create a row for each type; returns null
        // when no row shows that name, which some tests assert on.
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.nameview)).getText())) {
                return row;
            }
        }
        return null;
    }

    private static View navButton(View root) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        // Fails the test when the toolbar has no ImageButton; unlike tapNavigation, only the first
        // one is returned.
        throw new AssertionError("no navigation button");
    }

    private static View fieldRow(TypeEditFragment editor, int position) {
        ListView list = editor.requireView().findViewById(R.id.itemlist);
        // Asks the adapter to build a fresh row for this position with no recycled view, so no
        // layout pass is needed before tapping it.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the entry with this title in the popup menu shown last. */
    private static void popup(AppDriver app, int titleId) {
        // The entry's position comes from matching titles in the latest popup window; the id
        // passed is 0.
        popupList().performItemClick(null, popupIndex(app, titleId), 0);
        app.settle();
    }

    private static MenuItem popupEntry(AppDriver app, int titleId) {
        return (MenuItem) popupList().getAdapter().getItem(popupIndex(app, titleId));
    }

    /**
     * Compares each menu item's title with the string for titleId and fails with that string when
     * no entry matches.
     */
    private static int popupIndex(AppDriver app, int titleId) {
        ListAdapter adapter = popupList().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (app.text(titleId).contentEquals(((MenuItem) adapter.getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no popup entry " + app.text(titleId));
    }

    private static ListView popupList() {
        // Robolectric keeps the most recent popup window; its content is searched depth first for
        // the first ListView.
        return findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static PiFileStore store(AppDriver app) {
        return app.main().getViewModel().repository;
    }

    private static long typeId(AppDriver app, String name) {
        // Scans all types and compares decoded names; returns -1 when none matches.
        for (ItemType type : store(app).getDb().getAllTypes(store(app).textCodec)) {
            if (type.name.equals(name)) {
                return type.typeId;
            }
        }
        return -1;
    }

    private static List<String> fieldNames(AppDriver app, long typeId) {
        List<String> names = new ArrayList<>();
        for (TypeField field : store(app).getDb().getType(typeId, store(app).textCodec).fields) {
            names.add(field.fieldName + "/" + field.fieldType + "/" + field.fieldOrder);
        }
        return names;
    }

    private static String shown(AppDriver app) {
        StringBuilder texts = new StringBuilder();
        // Gathers the text of every TextView in the last dialog's window, one per line, hidden
        // ones included, so tests can search it with contains.
        collect(app.lastDialog().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Stores a collection, a category and an item of this type (the item jobs are tested elsewhere). */
    private static long addItem(AppDriver app, String category, String item, long typeId) {
        PiFileStore store = store(app);
        CollectionRecord col = new CollectionRecord();
        col.name = store.encodeText("Mine");
        // collectionId and categoryId are read back after each insert and passed on to the next
        // record; each call makes a new "Mine" collection and a new category.
        store.getDb().insertCollection(col);
        CategoryRecord cat = new CategoryRecord(col.collectionId, store.encodeText(category));
        store.getDb().insertCategory(cat);
        ItemRecord rec = new ItemRecord();
        rec.categoryId = cat.categoryId;
        rec.typeId = typeId;
        rec.name = store.encodeText(item);
        store.insertItem(rec);
        return rec.itemId;
    }
}
