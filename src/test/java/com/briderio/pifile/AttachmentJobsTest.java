/*
 * Drives the attachment features through the real screens under Robolectric. Each test starts the
 * app on a new data file and adds items straight through the store, then reaches the attachment
 * actions from an item row's popup menu or from the item details list. Outside activities
 * (document picker, camera, create-document, viewer) are answered by feeding results into the
 * shadow activity, with test files turned into content Uris through the app's FileProvider
 * authority. Assertions read back the store's decoded item fields, the zip at the store's attach
 * path with its entries named "A" plus the item id, and the texts shown in the activity's window.
 */
package com.briderio.pifile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import net.lingala.zip4j.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ui.DataViewModel;
import app.ui.ItemDetailFragment;
import app.ui.ItemRecord;
import app.ui.ListDisplayItem;
import app.ui.PiFileStore;

/** J27-J31: attachments, reached from the item popup and the item details. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentJobsTest {
    /**
     * getUriForFile only resolves files for a provider registered under this authority, so test
     * files reach the app as content Uris, the way picker results do.
     */
    private static final String AUTHORITY = "com.briderio.pifile.fileProvider";
    private AppDriver app;
    private Context ctx;

    @Before
    public void setUp() {
        // FileProvider caches its roots statically; each test has a fresh data directory.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // ctx is the running activity, whose cache directory holds the test files and whose
        // content resolver opens the Uris the app hands out.
        app = AppDriver.startWithNewFile("secret1");
        ctx = app.activity();
    }

    // ---- the jobs ----

    @Test
    public void j27_attachFile_encryptsItIntoTheZipAndShowsAnAttachmentRow() throws Exception {
        // id is the record id the store set on insert; the zip entry for the attachment is named
        // "A" followed by it.
        long id = addItem("Passport");
        attachDocument(0, "notes.txt", "secret note");

        // The item record keeps the attached file name encoded, so the store has to decode it
        // before comparing.
        PiFileStore store = store();
        assertEquals("notes.txt", store.decodeText(store.getItem(id).attachedFile));
        ZipFile zip = new ZipFile(store.attachPath);
        assertNotNull(zip.getFileHeader("A" + id));
        // The entry is read as stored in the zip and must not contain the plain text; ISO-8859-1
        // maps every byte to one char, so no byte is dropped or rejected while searching.
        assertFalse(new String(zipEntry(zip, "A" + id), StandardCharsets.ISO_8859_1).contains("secret note"));
        // The details list shows the decoded file name on its link row.
        assertEquals("notes.txt", attachmentRow(openDetails(0)).dispText);
    }

    @Test
    public void j28_attachCameraPhoto_namedByTheUser() throws Exception {
        long id = addItem("Passport");
        // choosePhoto takes the second row of the attachment menu, whose name dialog opens
        // prefilled with the item's name.
        AlertDialog nameDialog = choosePhoto(0);
        EditText name = nameDialog.findViewById(R.id.lineedit);
        assertEquals("Passport", name.getText().toString());
        name.setText("front");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        // The camera is started for a result with an EXTRA_OUTPUT Uri chosen by the app; the test
        // writes the photo bytes into that Uri as a camera app would.
        ShadowActivity.IntentForResult camera = shadowOf(app.activity()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = ctx.getContentResolver().openOutputStream(out)) {
            os.write("jpeg bytes".getBytes(StandardCharsets.UTF_8));
        }
        // The result carries no data intent, so the app must take the photo from the output Uri it
        // supplied.
        shadowOf(app.activity()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        app.settle();

        // The typed name "front" is stored with ".jpg" appended.
        assertEquals("front.jpg", store().decodeText(store().getItem(id).attachedFile));
        assertNotNull(new ZipFile(store().attachPath).getFileHeader("A" + id));
    }

    @Test
    public void j29_openAttachment_textGoesToAViewerAppAndImageToTheZoomView() throws Exception {
        // Two items give each attachment its own row, so a text file and an image can be opened
        // side by side.
        addItem("Passport");
        addItem("Visa");
        attachDocument(0, "notes.txt", "secret note");
        attachDocument(1, "scan.jpg", "jpeg bytes");

        ItemDetailFragment details = openDetails(0);
        tapAttachment(details);
        Intent view = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // attachmentFile is the plain copy the app wrote for the viewer intent.
        assertEquals("secret note", read(details.attachmentFile));

        // The second item's ".jpg" name leads to the image fragment tagged "viewimg" rather than
        // to an outside viewer.
        tapAttachment(openDetails(1));
        assertNotNull(app.fragment("viewimg"));
    }

    @Test
    public void j30_exportAttachment_writesThePlainFileWhereChosen() throws Exception {
        addItem("Passport");
        attachDocument(0, "notes.txt", "secret note");

        // Export is offered in the item popup only once an attachment exists (see the popup test
        // below).
        popupPick(more(0), R.id.exportattach);
        ShadowActivity.IntentForResult create = shadowOf(app.activity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        // The suggested document title is the attachment's decoded name.
        assertEquals("notes.txt", create.intent.getStringExtra(Intent.EXTRA_TITLE));
        File dest = new File(ctx.getCacheDir(), "saved.txt");
        // An empty file is created first, so the Uri handed back names an existing document, as a
        // real picker's would.
        dest.createNewFile();
        shadowOf(app.activity()).receiveResult(create.intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(ctx, AUTHORITY, dest)));
        app.settle();

        assertEquals("secret note", read(dest));
        // shows() searches the activity's own window, which is where a snackbar appears.
        assertTrue(shows(app.text(R.string.exportedattach)));
    }

    @Test
    public void j31_deleteAttachment_removesItAndItsZipEntry() throws Exception {
        // Two attached items let the test check that deleting one leaves the other's zip entry in
        // place.
        long first = addItem("Passport");
        long second = addItem("Visa");
        attachDocument(0, "notes.txt", "secret note");
        attachDocument(1, "other.txt", "other note");

        confirmDelete(0, DialogInterface.BUTTON_POSITIVE);

        assertNull(store().getItem(first).attachedFile);
        ZipFile zip = new ZipFile(store().attachPath);
        assertNull(zip.getFileHeader("A" + first));
        // The zip survives here because the second item still has an entry;
        // deleteLastAttachment_removesTheZip covers the other case.
        assertNotNull(zip.getFileHeader("A" + second));
        assertTrue(shows(app.text(R.string.attachdeleted)));
    }

    // ---- rules and error paths ----

    @Test
    public void popup_offersAddWithoutAttachment_andExportDeleteWithOne() throws Exception {
        addItem("Passport");
        // attachIds keeps only the attachment items in menu order: without an attachment just Add
        // is offered.
        assertEquals(List.of(R.id.addattach), attachIds(popup(more(0))));
        attachDocument(0, "notes.txt", "secret note");
        // With an attachment, Add gives way to Export and Delete, in that order.
        assertEquals(List.of(R.id.exportattach, R.id.delattach), attachIds(popup(more(0))));
    }

    @Test
    public void photoName_emptyDisablesOk() {
        addItem("Passport");
        AlertDialog nameDialog = choosePhoto(0);
        ((EditText) nameDialog.findViewById(R.id.lineedit)).setText("");
        // Clearing the prefilled name must disable OK, so a photo never gets an empty name.
        assertFalse(nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void cancelledCamera_attachesNothing() {
        long id = addItem("Passport");
        AlertDialog nameDialog = choosePhoto(0);
        // Accepts the prefilled name as it stands.
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        ShadowActivity.IntentForResult camera = shadowOf(app.activity()).getNextStartedActivityForResult();
        shadowOf(app.activity()).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        app.settle();

        assertNull(store().getItem(id).attachedFile);
        // A cancelled camera ends silently: nothing is attached and no toast appears.
        assertNull(app.lastToast());
    }

    @Test
    public void cancelledPicker_attachesNothing() {
        long id = addItem("Passport");
        // Row 0 of the attachment menu starts the document picker (attachDocument checks for
        // ACTION_OPEN_DOCUMENT).
        chooseMenuRow(0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(app.activity()).getNextStartedActivityForResult();
        shadowOf(app.activity()).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        app.settle();
        assertNull(store().getItem(id).attachedFile);
    }

    @Test
    public void deleteAttachment_cancelKeepsIt() throws Exception {
        long id = addItem("Passport");
        attachDocument(0, "notes.txt", "secret note");
        // The negative button dismisses the confirmation, leaving both the record and its zip
        // entry untouched.
        confirmDelete(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("notes.txt", store().decodeText(store().getItem(id).attachedFile));
        assertNotNull(new ZipFile(store().attachPath).getFileHeader("A" + id));
    }

    @Test
    public void deleteLastAttachment_removesTheZip() throws Exception {
        addItem("Passport");
        attachDocument(0, "notes.txt", "secret note");
        confirmDelete(0, DialogInterface.BUTTON_POSITIVE);
        // Removing the only attachment deletes the zip file itself.
        assertFalse(store().attachPath.exists());
    }

    @Test
    public void openAttachment_withoutAViewerApp_toastsTheReason() throws Exception {
        addItem("Passport");
        attachDocument(0, "notes.txt", "secret note");
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, so the viewer launch fails and the app has to report it in a toast.
        shadowOf(app.activity().getApplication()).checkActivities(true);
        tapAttachment(openDetails(0));
        assertNotNull(app.lastToast());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void dualPane_secondItemOpensItsOwnAttachment() throws Exception {
        addItem("Passport");
        addItem("Visa");
        attachDocument(0, "notes.txt", "secret note");
        attachDocument(1, "other.txt", "other note");

        ItemDetailFragment pane = openDetails(0);
        tapAttachment(pane);
        assertEquals("secret note", read(pane.attachmentFile));
        // Opening the second item reuses the same pane fragment, so attachmentFile must follow
        // whichever item the pane shows now.
        assertEquals(pane, openDetails(1));
        tapAttachment(pane);
        assertEquals("other note", read(pane.attachmentFile));
    }

    // ---- steps ----

    private PiFileStore store() {
        // The store belongs to the main fragment's view model; the tests read and write records
        // through it directly.
        return app.main().getViewModel().repository;
    }

    /** Puts an item into the first category through the store and reloads the list. */
    private long addItem(String name) {
        DataViewModel vm = app.main().getViewModel();
        ItemRecord item = new ItemRecord();
        // Group 1 is taken as the first category; itemRow expands the same group index to find the
        // new row.
        item.categoryId = vm.dataLive.getValue().groups.get(1).categoryId;
        item.typeId = 1;
        item.imageId = 7;
        // The name is stored encoded, as the app stores names itself.
        item.name = store().encodeText(name);
        store().insertItem(item);
        // loadData reloads the view model's data so the new item is listed; settle lets that work
        // post back.
        vm.loadData();
        app.settle();
        // Relies on insertItem setting itemId on the record passed in.
        return item.itemId;
    }

    /** The item's row in the main list (first category, items sorted by name). */
    private View itemRow(int child) {
        ExpandableListView list = app.main().requireView().findViewById(R.id.itemlist);
        // Child rows exist only in an expanded group; 200 ms of looper time lets the list lay the
        // children out.
        list.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // getChildAt indexes visible rows only, so the first visible position is subtracted from
        // the flat position; with flat 3 and the list scrolled to the top that is child 3.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, child));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private View more(int child) {
        return itemRow(child).findViewById(R.id.morebtn);
    }

    private ItemDetailFragment openDetails(int child) {
        ExpandableListView list = app.main().requireView().findViewById(R.id.itemlist);
        View row = itemRow(child);
        list.performItemClick(row, list.getPositionForView(row), 0);
        app.settle();
        ItemDetailFragment details = (ItemDetailFragment) app.fragment("view");
        // The phone layout shows details as a fragment tagged "view"; the dual-pane layout has
        // none, so the pane found by container id is returned.
        return details != null ? details
                : (ItemDetailFragment) app.activity().getSupportFragmentManager().findFragmentById(R.id.details);
    }

    private static ListDisplayItem attachmentRow(ItemDetailFragment details) {
        for (ListDisplayItem row : details.items) {
            // Returns the first link row, which is how the attachment appears among the detail
            // rows.
            if (row.isLink) {
                return row;
            }
        }
        throw new AssertionError("no attachment row");
    }

    private void tapAttachment(ItemDetailFragment details) {
        ListView list = details.requireView().findViewById(R.id.itemlist);
        // The row's index in details.items is used as its list position.
        list.performItemClick(null, details.items.indexOf(attachmentRow(details)), 0);
        app.settle();
    }

    /** Item popup, Add attachment, then a row of the attachment menu. */
    private void chooseMenuRow(int child, int row) {
        popupPick(more(child), R.id.addattach);
        // Add attachment opens a dialog whose list holds the attachment sources; row picks one of
        // them.
        Dialog menu = app.lastDialog();
        findList(menu.getWindow().getDecorView()).performItemClick(null, row, 0);
        app.settle();
    }

    private AlertDialog choosePhoto(int child) {
        // Row 1 is the camera, which first asks for a photo name.
        chooseMenuRow(child, 1);
        return (AlertDialog) app.lastDialog();
    }

    /** J27: the picker answers with a real file the app reads through a content Uri. */
    private void attachDocument(int child, String name, String content) throws Exception {
        chooseMenuRow(child, 0);
        ShadowActivity.IntentForResult pick = shadowOf(app.activity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // The file keeps the given name in the cache directory, so the content Uri carries that
        // name to the app.
        File doc = new File(ctx.getCacheDir(), name);
        Files.write(doc.toPath(), content.getBytes(StandardCharsets.UTF_8));
        shadowOf(app.activity()).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(ctx, AUTHORITY, doc)));
        app.settle();
    }

    private void confirmDelete(int child, int button) {
        popupPick(more(child), R.id.delattach);
        ((AlertDialog) app.lastDialog()).getButton(button).performClick();
        app.settle();
    }

    /** Taps the anchor and returns the list of the popup menu it shows. */
    private ListView popup(View anchor) {
        // tap settles, so the popup window is attached before the windows are searched.
        app.tap(anchor);
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Windows are scanned from the newest, and the MenuItem check skips other lists such as
        // the main item list, so the popup just shown is found.
        for (int i = windows.size() - 1; i >= 0; i--) {
            ListView list = findList(windows.get(i));
            if (list != null && list.getCount() > 0 && list.getItemAtPosition(0) instanceof MenuItem) {
                return list;
            }
        }
        throw new AssertionError("no popup menu among " + windows);
    }

    private void popupPick(View anchor, int itemId) {
        ListView menu = popup(anchor);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, 0);
                app.settle();
                return;
            }
        }
        // Fails with the missing id so a menu that leaves an item out is reported plainly.
        fail("menu item not offered: " + itemId);
    }

    private static List<Integer> attachIds(ListView menu) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            int id = ((MenuItem) menu.getItemAtPosition(i)).getItemId();
            // Other popup items are dropped, so the result compares against attachment actions
            // only.
            if (id == R.id.addattach || id == R.id.delattach || id == R.id.exportattach) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Depth-first search returning the first ListView met under the view.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a visible text in the activity's window reads this (a snackbar, say). */
    private boolean shows(String text) {
        // The decor view covers content drawn inside the activity's window; toasts and dialogs
        // live in separate windows.
        return hasText(app.activity().getWindow().getDecorView(), text);
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares against the CharSequence as it is, spans included, without
        // building a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private byte[] zipEntry(ZipFile zip, String entry) throws Exception {
        File out = new File(ctx.getCacheDir(), "entry");
        // zip4j writes the entry under the new name "entry" in the cache directory, replacing the
        // file from any earlier call.
        zip.extractFile(entry, ctx.getCacheDir().getAbsolutePath(), "entry");
        return Files.readAllBytes(out.toPath());
    }

    private static String read(File file) throws Exception {
        // UTF-8 matches how attachDocument wrote the contents.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
