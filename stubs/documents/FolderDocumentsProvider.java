/*
 * The static Front.documents is shared by every Front, so each serve call replaces the provider
 * the resolver reaches.
 */
package documents;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the system's document storage (tests only): a documents provider that serves real
 * folders. A document's id is its absolute path; serve(folder) registers the provider the way the
 * system knows it and returns the tree Uri the system's folder picker would return for that folder.
 * Robolectric's ContentResolver hands the short form of query straight to the provider, which a
 * DocumentsProvider refuses (the platform's resolver passes the Bundle form): Front passes it on so.
 */
public class FolderDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "documents.folders";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    public static Uri serve(File folder) {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.packageName = context.getPackageName();
        info.name = FolderDocumentsProvider.class.getName();
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        FolderDocumentsProvider documents = new FolderDocumentsProvider();
        documents.attachInfo(context, info);
        Front.documents = documents;
        Robolectric.buildContentProvider(Front.class).create(info);
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        folder.mkdirs();
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getAbsolutePath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // No roots are listed: the cursor has the requested columns but no rows, whereas the
        // system's storage provider reports its roots.
        return new MatrixCursor(projection != null ? projection : new String[] {DocumentsContract.Root.COLUMN_ROOT_ID});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        addRow(cursor, file(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        File[] children = file(parentDocumentId).listFiles();
        for (File child : children != null ? children : new File[0]) {
            addRow(cursor, child);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        File created = new File(file(parentDocumentId), displayName);
        try {
            // An existing name makes creation fail with FileNotFoundException, whereas the
            // system's storage provider picks a unique name instead.
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? !created.mkdir() : !created.createNewFile()) {
                throw new FileNotFoundException("cannot create " + created);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return created.getAbsolutePath();
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        File doomed = file(documentId);
        File[] children = doomed.listFiles();
        for (File child : children != null ? children : new File[0]) {
            deleteDocument(child.getAbsolutePath());
        }
        if (!doomed.delete()) {
            throw new FileNotFoundException("cannot delete " + doomed);
        }
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId + "/");
    }

    private static File file(String documentId) throws FileNotFoundException {
        File file = new File(documentId);
        if (!file.exists()) {
            throw new FileNotFoundException(documentId);
        }
        return file;
    }

    private static void addRow(MatrixCursor cursor, File file) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, file.getAbsolutePath());
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
        // FLAG_SUPPORTS_RENAME is never set and renameDocument is not overridden, so a rename ends
        // in DocumentsProvider's default, which throws UnsupportedOperationException, unlike the
        // system's storage, which renames documents.
        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE
                | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0));
        row.add(Document.COLUMN_SIZE, file.length());
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    /** What the ContentResolver reaches: passes each call on to the documents provider. */
    public static class Front extends ContentProvider {
        static FolderDocumentsProvider documents;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return documents.query(uri, projection,
                    ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return documents.call(method, arg, extras);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return documents.openFile(uri, mode);
        }

        @Override
        public String getType(Uri uri) {
            return documents.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }
}
