/*
 * Drives the running app under Robolectric through export, backup and the move of old data, then
 * checks the files each flow leaves on disk. A test starts the app on a new data file and may seed
 * one collection, category and item with a text attachment through addItemWithAttachment. It then
 * goes through the menu, an optional confirm dialog, and pickFolder, which answers the launched
 * document-tree picker with a Uri served over a real temp folder. waitFor calls settle until a
 * snackbar or toast appears. The assertions then read the chosen folder directly, or open the
 * copied database read-only.
 */
package com.briderio.pifile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.CategoryRecord;
import app.ui.CollectionRecord;
import app.ui.ItemRecord;
import app.ui.PiFileStore;

import documents.FolderDocumentsProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J40-J42: export all data, back up, move old data (jobs.md §8). */
@RunWith(RobolectricTestRunner.class)
public class DataFileJobsTest {

    // J40: menu Export, confirm, choose a folder.
    @Test
    public void exportWritesDecryptedXmlAndAttachments() throws Exception {
        // The names are stored through encodeText, so finding "Bank", "Visa" and the attachment
        // name as plain text in the XML shows that the export writes decoded values.
        AppDriver app = AppDriver.startWithNewFile("secret");
        addItemWithAttachment(app, "note.txt", "plain words");
        File chosen = tempDir();
        exportTo(app, chosen);
        assertEquals(app.text(R.string.exportdone), snackbar(app));
        // The export always goes into this fixed subfolder of the chosen folder. The attachment is
        // copied next to the XML under its original file name.
        File dir = new File(chosen, "AnPIFile Export");
        String xml = read(new File(dir, "AnPIFileData.xml"));
        assertTrue(xml, xml.contains("<PIFileItems Version=\"600\">"));
        assertTrue(xml, xml.contains("<Collection ColID=") && xml.contains("Name=\"Bank\""));
        assertTrue(xml, xml.contains("<Description>Visa</Description>"));
        assertTrue(xml, xml.contains("<Attachment>note.txt</Attachment>"));
        assertEquals("plain words", read(new File(dir, "note.txt")));
    }

    // J41: menu Backup, choose a folder.
    @Test
    public void backupCopiesDatabaseAndAttachments() throws Exception {
        AppDriver app = AppDriver.startWithNewFile("secret");
        addItemWithAttachment(app, "note.txt", "plain words");
        File chosen = tempDir();
        backupTo(app, chosen);
        // The first argument is only the failure message: it carries any toast, so an error path
        // shows up when the snackbar text differs.
        assertEquals(app.lastToast(), app.text(R.string.backupdone), snackbar(app));
        // The database copy is checked by opening it as SQLite and counting collections. The
        // attachment zip, by contrast, must match byte for byte.
        assertEquals(liveCollections(app), collections(new File(chosen, "PIFile/pidata.apdb")));
        assertSameBytes(app.activity().getMainViewModel().repository.attachPath, new File(chosen, "PIFile/PIAttachments.zip"));
    }

    // J42: the old shared-storage data file, moved through the folder the user picks.
    @Test
    public void oldDataIsMovedIntoAppStorageThenLoginShows() throws Exception {
        // The legacy file must exist before start, so the new app finds data only at the old place
        // and shows the migrate fragment before login.
        File legacy = leaveOldDataFile();
        AppDriver app = AppDriver.start();
        assertNotNull("move dialog", app.fragment("migrate"));
        app.tap(app.fragment("migrate").requireView().findViewById(R.id.select));
        pickFolder(app, legacy);
        // The end of the move is awaited by the migrate fragment going away. After that the
        // database must sit in app storage with its zip beside it, and the legacy folder must be
        // gone.
        waitFor(app, () -> app.fragment("migrate") == null);
        File moved = PiFileStore.getDbFile(app.activity());
        assertTrue(moved.exists());
        assertTrue(new File(moved.getParentFile(), "PIAttachments.zip").exists());
        assertFalse("source folder removed", legacy.exists());
        assertNotNull("login follows", app.fragment("login"));
    }

    // ---- rules and error paths ----

    @Test
    public void exportTwiceReplacesTheFolderContents() throws Exception {
        AppDriver app = AppDriver.startWithNewFile("secret");
        File chosen = tempDir();
        File dir = new File(chosen, "AnPIFile Export");
        // An export folder that already holds an unrelated file. After export that file must be
        // gone, so the export replaces the folder's contents rather than merging into them.
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "stale.txt").toPath(), new byte[] {1});
        exportTo(app, chosen);
        assertEquals(app.text(R.string.exportdone), snackbar(app));
        assertFalse(new File(dir, "stale.txt").exists());
        assertTrue(new File(dir, "AnPIFileData.xml").exists());
    }

    @Test
    public void exportFolderThatCannotBeMadeShowsCantmkdir() throws Exception {
        AppDriver app = AppDriver.startWithNewFile("secret");
        File chosen = tempDir();
        // A plain file takes the export folder's name, so the folder cannot be made. The snackbar
        // must carry cantmkdir formatted with that name.
        Files.write(new File(chosen, "AnPIFile Export").toPath(), new byte[] {1});
        exportTo(app, chosen);
        assertEquals(app.text(R.string.cantmkdir, "AnPIFile Export"), snackbar(app));
    }

    @Test
    public void exportCancelledAtConfirmLaunchesNoPicker() {
        AppDriver app = AppDriver.startWithNewFile("secret");
        app.menu(R.id.export);
        ((AlertDialog) app.lastDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.settle();
        // Cancelling at the confirm dialog leaves no activity-for-result queued, so the folder
        // picker is launched only after the positive button.
        assertNull(shadowOf(app.activity()).getNextStartedActivityForResult());
    }

    // S10: no attachment zip exists until the first attachment.
    @Test
    public void backupWithoutAttachmentsEndsDone() throws Exception {
        AppDriver app = AppDriver.startWithNewFile("secret");
        File chosen = tempDir();
        backupTo(app, chosen);
        assertEquals(app.lastToast(), app.text(R.string.backupdone), snackbar(app));
        assertEquals(liveCollections(app), collections(new File(chosen, "PIFile/pidata.apdb")));
        // With no attachment added, no zip exists. Backup must still end with backupdone, copy no
        // zip, and leave the main fragment in place.
        assertFalse(new File(chosen, "PIFile/PIAttachments.zip").exists());
        assertTrue(app.fragment("main").isAdded());
    }

    @Test
    public void backupReplacesAnEarlierBackup() throws Exception {
        AppDriver app = AppDriver.startWithNewFile("secret");
        File chosen = tempDir();
        File old = new File(chosen, "PIFile/pidata.apdb");
        // A three-byte file that is not a database sits at the backup path. After backup the file
        // must open as SQLite with the live collection count.
        assertTrue(old.getParentFile().mkdirs());
        Files.write(old.toPath(), new byte[] {1, 2, 3});
        backupTo(app, chosen);
        assertEquals(app.lastToast(), app.text(R.string.backupdone), snackbar(app));
        assertEquals(liveCollections(app), collections(old));
        // Only one file starting with pidata may remain, so the earlier backup is overwritten and
        // not kept under another name.
        assertEquals(1, new File(chosen, "PIFile").list((d, n) -> n.startsWith("pidata")).length);
    }

    @Test
    public void moveFromFolderWithoutDataFileShowsBadfolderAndAsksAgain() throws Exception {
        // This uses the same legacy setup as the move test, but the user then picks an unrelated
        // folder that holds only other.txt.
        leaveOldDataFile();
        AppDriver app = AppDriver.start();
        app.tap(app.fragment("migrate").requireView().findViewById(R.id.select));
        File empty = tempDir();
        Files.write(new File(empty, "other.txt").toPath(), new byte[] {1});
        pickFolder(app, empty);
        // After the badfolder toast, the picked folder is untouched and no database appears in app
        // storage. The select button stays visible so the user can pick again.
        waitFor(app, () -> app.text(R.string.badfolder).equals(app.lastToast()));
        assertTrue("nothing moved", new File(empty, "other.txt").exists());
        assertFalse(PiFileStore.getDbFile(app.activity()).exists());
        assertEquals(android.view.View.VISIBLE,
                app.fragment("migrate").requireView().findViewById(R.id.select).getVisibility());
    }

    // ---- helpers ----

    private static void exportTo(AppDriver app, File chosen) {
        // Export asks first. The positive button is pressed and settled so the picker intent is
        // queued before pickFolder reads it. Any snackbar, success or error, ends the wait.
        app.menu(R.id.export);
        ((AlertDialog) app.lastDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
        pickFolder(app, chosen);
        waitFor(app, () -> snackbar(app) != null);
    }

    private static void backupTo(AppDriver app, File chosen) {
        // Backup goes straight to the picker with no confirm step.
        app.menu(R.id.backup);
        pickFolder(app, chosen);
        // Either a snackbar or a toast ends the wait, since the checks read both.
        waitFor(app, () -> snackbar(app) != null || app.lastToast() != null);
    }

    /** Answers the system's folder picker the app launched with the tree Uri of this real folder. */
    private static void pickFolder(AppDriver app, File folder) {
        ShadowActivity shadow = shadowOf(app.activity());
        // Takes the next queued activity-for-result. It must be the document-tree picker, and the
        // test fails if none was launched.
        ShadowActivity.IntentForResult launched = shadow.getNextStartedActivityForResult();
        assertNotNull("no folder picker launched", launched);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, launched.intent.getAction());
        Uri tree = FolderDocumentsProvider.serve(folder);
        // Returns RESULT_OK with the tree Uri as data, in the shape the system picker hands back.
        shadow.receiveResult(launched.intent, Activity.RESULT_OK, new Intent().setData(tree));
        app.settle();
    }

    /** Makes a data file with an attachment, then leaves it only at the old shared-storage place. */
    private static File leaveOldDataFile() throws Exception {
        AppDriver first = AppDriver.startWithNewFile("secret");
        addItemWithAttachment(first, "note.txt", "plain words");
        File dbFile = PiFileStore.getDbFile(first.activity());
        // The first app is finished and driven through pause, stop and destroy before its files
        // are moved away.
        first.activity().finish();
        first.controller.pause().stop().destroy();
        File legacy = PiFileStore.getLegacyDbFile().getParentFile();
        // mkdirs returns false when the folder already exists, so this asserts that the legacy
        // folder starts out absent.
        assertTrue(legacy.mkdirs());
        // Every file in the data folder, the database and attachment zip among them, is renamed
        // into the legacy folder, which leaves app storage empty.
        for (File f : dbFile.getParentFile().listFiles()) {
            assertTrue(f.renameTo(new File(legacy, f.getName())));
        }
        return legacy;
    }

    private static void addItemWithAttachment(AppDriver app, String fileName, String content) throws Exception {
        PiFileStore store = app.activity().getMainViewModel().repository;
        CollectionRecord col = new CollectionRecord();
        col.name = store.encodeText("Bank");
        // The new collectionId is read back from col after the insert, and the category and item
        // below use their ids the same way.
        store.getDao().insertCollection(col);
        CategoryRecord cat = new CategoryRecord(col.collectionId, store.encodeText("Cards"));
        store.getDao().insertCategory(cat);
        ItemRecord item = new ItemRecord();
        item.categoryId = cat.categoryId;
        item.typeId = 1;
        item.name = store.encodeText("Visa");
        store.insertItem(item);
        // The source file lives in its own temp folder, and addAttachment gets only its path.
        File src = new File(tempDir(), fileName);
        Files.write(src.toPath(), content.getBytes(StandardCharsets.UTF_8));
        store.addAttachment(app.activity(), item.itemId, src.getPath());
    }

    private static String snackbar(AppDriver app) {
        // Null when no snackbar is shown. waitFor treats that as not done yet.
        TextView text = app.activity().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static void waitFor(AppDriver app, BooleanSupplier done) {
        // Checks at most 50 times, settling between checks.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            app.settle();
        }
        // The check is made once more after the loop, so a timeout fails with the current toast
        // and snackbar text in the message.
        assertTrue("timed out; toast " + app.lastToast() + ", snackbar " + snackbar(app), done.getAsBoolean());
    }

    private static File tempDir() throws Exception {
        // Each call makes a fresh folder, so no two tests share a chosen folder.
        return Files.createTempDirectory("picked").toFile();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Opens a backed-up data file as the database it must be and counts its collections. */
    private static long collections(File dbFile) {
        // The copy is opened read-only with SQLiteDatabase, so a file that is not a valid database
        // fails here instead of giving a count.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "Collections");
        }
    }

    private static long liveCollections(AppDriver app) {
        // This is the live count that each backup copy must match.
        return app.activity().getMainViewModel().repository.getDao().getCollections().size();
    }

    private static void assertSameBytes(File expected, File actual) throws Exception {
        // Compares whole file contents. A missing file makes readAllBytes throw.
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
    }
}
