/*
 * Tests PiFileStore on a blank data file copied from the raw newdb resource before each test.
 * keyed opens that file and sets a password, storeSample writes a type, collection, category and
 * item through it, and unlocked reopens the file through a DataViewModel as a login would;
 * assertSample reads it all back decoded. The tests cover encrypted storage, password checks,
 * re-keying with an attachment, and search results shown as an extra group.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briderio.pifile.R;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PiFileStoreTest {

    private Application app;
    /**
     * Collects every store a test opens, including those behind view models, so closeDataFile can
     * close each database.
     */
    private final List<PiFileStore> opened = new ArrayList<>();

    @Before
    public void copyBlankDataFile() throws Exception {
        app = RuntimeEnvironment.getApplication();
        try (InputStream in = app.getResources().openRawResource(R.raw.newdb)) {
            // REPLACE_EXISTING overwrites what an earlier test left, so every test starts from the
            // same blank file.
            Files.copy(in, PiFileStore.getDbFile(app).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @After
    public void closeDataFile() {
        for (PiFileStore store : opened) {
            store.getDb().database.close();
        }
    }

    /** Opens the blank data file and keys it from the password (new salt, IV and verifier). */
    private PiFileStore keyed(String password) throws Exception {
        PiFileStore store = new PiFileStore();
        store.open(app);
        opened.add(store);
        store.changePassword(password.toCharArray(), app);
        return store;
    }

    /** Opens the data file again, as a login does. */
    private DataViewModel unlocked(String password) {
        DataViewModel viewModel = new DataViewModel(app);
        // The view model opens its own store from the passphrase; its repository is recorded for
        // closing.
        viewModel.setPassphrase(password);
        opened.add(viewModel.repository);
        return viewModel;
    }

    /** Stores a type, a collection, a category and an item; returns the item id. */
    private static long storeSample(PiFileStore store) {
        ItemType type = new ItemType(-1, "Login");
        type.fields.add(new TypeField(0, 0, "User name"));
        store.insertType(type);
        CollectionRecord collection = new CollectionRecord();
        collection.name = store.encodeText("Home");
        // Collections and categories go straight to the database, so their names are encoded here
        // first; the type keeps a plain name and goes through the store's insertType.
        store.getDb().insertCollection(collection);
        CategoryRecord category = new CategoryRecord(collection.collectionId, store.encodeText("Banking"));
        store.getDb().insertCategory(category);
        ItemRecord item = new ItemRecord();
        item.categoryId = category.categoryId;
        item.typeId = type.typeId;
        item.name = store.encodeText("Mail");
        item.fields[0] = store.encodeText("alice");
        item.note = store.encodeText("spare key in the drawer");
        store.insertItem(item);
        // The insert fills in itemId, which the tests use to read the item back.
        return item.itemId;
    }

    private static void assertSample(PiFileStore store, long itemId) {
        CollectionRecord collection = store.getDb().getCollections().get(0);
        assertEquals("Home", store.decodeText(collection.name));
        CategoryRecord category = store.getDb().getCategories(collection.collectionId).get(0);
        assertEquals("Banking", store.decodeText(category.name));
        ItemRecord item = store.getItem(itemId);
        assertEquals(category.categoryId, item.categoryId);
        assertEquals("Mail", store.decodeText(item.name));
        assertEquals("alice", store.decodeText(item.fields[0]));
        assertEquals("spare key in the drawer", store.decodeText(item.note));
        // getType is given the store's textCodec, so the type comes back with its name and field
        // names decoded.
        ItemType type = store.getDb().getType(item.typeId, store.textCodec);
        assertEquals("Login", type.name);
        assertEquals("User name", type.fields.get(0).fieldName);
    }

    @Test
    public void storedRecordsReadBackDecrypted() throws Exception {
        PiFileStore store = keyed("master");
        long itemId = storeSample(store);

        // The plain name is turned into UTF-16BE bytes to show the stored collection name is not
        // held in that form.
        byte[] plain = "Home".getBytes(StandardCharsets.UTF_16BE);
        assertFalse(Arrays.equals(plain, store.getDb().getCollections().get(0).name));
        assertSample(unlocked("master").repository, itemId);
    }

    @Test
    public void checkPasswordRefusesAWrongPassword() throws Exception {
        PiFileStore store = keyed("master");

        assertTrue(store.checkPassword("master".toCharArray()));
        assertFalse(store.checkPassword("Master".toCharArray()));
    }

    @Test
    public void changePasswordReencryptsRecordsAndAttachments() throws Exception {
        PiFileStore store = keyed("old");
        long itemId = storeSample(store);
        File photo = new File(app.getCacheDir(), "card.txt");
        byte[] content = "front and back".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), content);
        // The attachment is added under the old key, so changePassword has to re-encrypt it as
        // well.
        store.addAttachment(app, itemId, photo.getPath());

        store.changePassword("new".toCharArray(), app);
        // No decrypted copy or working file is left in app storage.
        assertArrayEquals(new String[0], app.getFilesDir().list());

        // The check now follows the new password and no longer accepts the old one.
        assertTrue(store.checkPassword("new".toCharArray()));
        assertFalse(store.checkPassword("old".toCharArray()));
        PiFileStore reopened = unlocked("new").repository;
        assertSample(reopened, itemId);
        File out = new File(app.getCacheDir(), "out");
        out.mkdir();
        // Extraction writes the attachment under its original file name into out, so its bytes can
        // be compared with what was written.
        reopened.extractAttachment(app, itemId, out);
        assertArrayEquals(content, Files.readAllBytes(new File(out, "card.txt").toPath()));
    }

    @Test
    public void searchGroupListsMatchingItemsUntilDismissed() throws Exception {
        long itemId = storeSample(keyed("master"));
        DataViewModel viewModel = unlocked("master");
        CategoryList list = new CategoryList(app);
        list.loadCategories(viewModel.repository, viewModel.repository.getDb().getCollections().get(0).collectionId);
        viewModel.dataLive.setValue(list);
        CategoryRecord results = new CategoryRecord();
        results.title = "Results";

        // An upper-case query still finds the item, whose only matching text is its lower-case
        // field value.
        viewModel.loadResults(results, "ALICE", false);
        assertEquals(results, list.groups.get(1));
        assertEquals(itemId, list.itemsByGroup.get(results).get(0).itemId);

        // Dismissing by the search group constant removes the results group from the list.
        viewModel.dismiss(CategoryRecord.GROUP_SEARCH);
        assertFalse(list.groups.contains(results));
    }
}
