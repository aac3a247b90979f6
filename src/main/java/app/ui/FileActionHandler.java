/*
 * Carries out MainFragment's activity results and rebuilds its list when the category data
 * changes. Every result path calls onResultReceived first. The two attach paths add a file to the
 * item in the fragment's editItem, so editItem must be set before the picker or camera is
 * launched; in dual-pane layout they also post a FragmentTask to the item list. The backup path
 * closes the database, copies its file into app storage, reopens it and launches
 * BackupDataCoroutine. onChanged builds a new CategoryAdapter for each CategoryList and restores
 * the positions saved by ChildClickHandler.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.model.ViewDataAdapter;
import m3.AppUtils;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import kotlin.jvm.internal.Intrinsics;

/**
 * Activity-result handler and list observer for MainFragment. mode chooses what onActivityResult does: 0
 * attaches a picked document, 1 attaches the file at photoFile, and any other value copies the
 * database and hands it to BackupDataCoroutine.
 */
public final class FileActionHandler implements androidx.activity.result.ActivityResultCallback, androidx.lifecycle.Observer {
    /**
     * Fixed per instance; it selects the branch in onActivityResult and is not read by onChanged.
     */
    public final int mode;
    public final MainFragment fragment;

    public FileActionHandler(MainFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        // The whole body is wrapped so checked exceptions rethrown by the inner handlers can leave
        // a method that declares none.
        try {
            switch (this.mode) {
                case 0: {
                    // A null Uri means the picker returned nothing, and nothing is attached.
                    Uri uri = (Uri) obj;
                    fragment.onResultReceived();
                    if (uri != null) {
                        // The document's metadata is queried only to learn its display name.
                        Cursor cursor = fragment.requireActivity().getContentResolver().query(uri, null, null, null, null, null);
                        if (cursor != null) {
                            Throwable cursorError = null;
                            try {
                                // A cursor with no rows leaves the item unchanged.
                                if (cursor.moveToFirst()) {
                                    // The content provider's _display_name column becomes the
                                    // attachment's file name.
                                    String filename = cursor.getString(cursor.getColumnIndex("_display_name"));
                                    try {
                                        ParcelFileDescriptor descriptor = fragment.requireActivity().getContentResolver().openFileDescriptor(uri, "r");
                                        if (descriptor != null) {
                                            try {
                                                PiFileStore piFileStore = fragment.getViewModel().repository;
                                                Context context = fragment.requireContext();
                                                ItemSummary item = fragment.editItem;
                                                Intrinsics.checkNotNull(item);
                                                long itemId = item.itemId;
                                                FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                                                // The attachment is read as a stream straight from
                                                // the picked document's file descriptor.
                                                piFileStore.addAttachmentStream(context, itemId, filename, new FileInputStream(fileDescriptor));
                                            } catch (Throwable th) {
                                                // On failure the descriptor is closed with the error
                                                // passed along, and the error is then rethrown.
                                                AppUtils.closeFinally(descriptor, th);
                                                throw th;
                                            }
                                            // On success the descriptor is closed once the
                                            // attachment has been stored.
                                            AppUtils.closeFinally(descriptor, null);
                                        }
                                        // The post makes the FragmentTask run later on the list's
                                        // UI thread queue, and only in dual-pane layout.
                                        if (fragment.dualPane) {
                                            ((ExpandableListView) fragment.findCachedView(R.id.itemlist)).post(new FragmentTask(fragment, 1));
                                        }
                                    } catch (Exception e) {
                                        // I/O and cipher failures become a short toast showing the
                                        // exception's message; other exceptions propagate and
                                        // still pass through the cursor cleanup.
                                        if ((e instanceof ZipException ? true : e instanceof IOException) || e instanceof IllegalBlockSizeException || e instanceof BadPaddingException) {
                                            Toast.makeText(fragment.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                        } else {
                                            throw e;
                                        }
                                    }
                                }
                            } catch (Throwable th) {
                                // The error is kept so it is passed to closeFinally when the
                                // cursor is closed in the finally block.
                                cursorError = th;
                                throw th;
                            } finally {
                                AppUtils.closeFinally(cursor, cursorError);
                            }
                        }
                    }
                    return;
                }
                case 1: {
                    androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
                    fragment.onResultReceived();
                    // A cancelled capture wrote no photo, so there is nothing to attach.
                    if (result.getResultCode() != Activity.RESULT_OK) {
                        return;
                    }
                    try {
                        PiFileStore piFileStore = fragment.getViewModel().repository;
                        Context context = fragment.requireContext();
                        ItemSummary item = fragment.editItem;
                        Intrinsics.checkNotNull(item);
                        long itemId = item.itemId;
                        // photoFile must be set before the camera is launched; checkNotNull throws
                        // if it is not.
                        File file = fragment.photoFile;
                        Intrinsics.checkNotNull(file);
                        String absolutePath = file.getAbsolutePath();
                        // This mode attaches by file path, whereas mode 0 attaches from a stream.
                        piFileStore.addAttachment(context, itemId, absolutePath);
                        // The dual-pane refresh is the same as in mode 0 but builds the
                        // FragmentTask with 0 instead of 1.
                        if (fragment.dualPane) {
                            ((ExpandableListView) fragment.findCachedView(R.id.itemlist)).post(new FragmentTask(fragment, 0));
                        }
                    } catch (Exception e) {
                        if ((e instanceof ZipException ? true : e instanceof IOException) || e instanceof IllegalBlockSizeException || e instanceof BadPaddingException) {
                            // Here the failure goes through showError rather than a toast.
                            ShowErrorKt.showError(e, fragment.getContext(), 0);
                        } else {
                            throw e;
                        }
                    }
                    return;
                }
                default: {
                    // The Uri is passed unchanged to BackupDataCoroutine along with the copied
                    // file.
                    Uri uri = (Uri) obj;
                    fragment.onResultReceived();
                    // From here the progress bar stays visible through the copy and is hidden
                    // again on both the failure path and the success path.
                    if (uri != null) {
                        ((ProgressBar) fragment.findCachedView(R.id.prgbar)).setVisibility(View.VISIBLE);
                        DataViewModel viewModel = fragment.getViewModel();
                        Context context = fragment.requireContext();
                        PiFileStore piFileStore = viewModel.repository;
                        // The open connection is closed and its handle cleared before the database
                        // file is read, so the copy is not taken while it is open.
                        if (piFileStore.db != null) {
                            ItemDatabase db = piFileStore.getDb();
                            SQLiteClosable closable = db.database;
                            if (closable != null) {
                                closable.close();
                            }

                            db.database = null;
                        }

                        // The copy always goes to pidata.apdb in the app's files directory, and
                        // FileOutputStream truncates any earlier copy.
                        File backupFile = new File(context.getFilesDir(), "pidata.apdb");
                        String dbPath = piFileStore.getDb().path;
                        if (dbPath == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("dbPath");
                            throw null;
                        }

                        FileInputStream fileInput = new FileInputStream(dbPath);
                        FileOutputStream fileOutput = new FileOutputStream(backupFile);
                        BufferedInputStream bufferedInput = null;
                        BufferedOutputStream bufferedOutput = null;
                        try {
                            bufferedInput = new BufferedInputStream(fileInput);
                            bufferedOutput = new BufferedOutputStream(fileOutput);
                            // The file is copied in reads of up to 4096 bytes until read returns
                            // -1; a 10,000-byte file could come as 4096, 4096 and 1808 bytes,
                            // followed by a final -1 that ends the loop.
                            byte[] buffer = new byte[4096];
                            int count = 0;
                            while (count != -1) {
                                count = bufferedInput.read(buffer, 0, 4096);
                                // This check keeps the final -1 from being passed to write.
                                if (count > -1) {
                                    bufferedOutput.write(buffer, 0, count);
                                }
                            }
                        } catch (Throwable th) {
                            // A failed copy reopens the store and hides the progress bar first.
                            // Both buffered streams are then closed, and an I/O failure of the
                            // copy is reported like the other modes.
                            piFileStore.open(context);
                            ((ProgressBar) fragment.findCachedView(R.id.prgbar)).setVisibility(View.GONE);
                            try {
                                if (bufferedInput != null) {
                                    bufferedInput.close();
                                }
                                if (bufferedOutput != null) {
                                    bufferedOutput.close();
                                }
                            } catch (IOException closeError) {
                                // A failure while closing is attached to the copy error instead of
                                // replacing it.
                                th.addSuppressed(closeError);
                            }
                            // A non-I/O error propagates after the cleanup; an I/O error is shown,
                            // and the backup stops without launching the coroutine.
                            if (!(th instanceof IOException)) {
                                throw th;
                            }
                            ShowErrorKt.showError(th, context, 0);
                            return;
                        }

                        // Closing the buffered output flushes its remaining bytes into the backup
                        // file before the file is handed on.
                        bufferedInput.close();
                        bufferedOutput.close();
                        // The store is reopened before the coroutine is launched.
                        piFileStore.open(context);
                        ((ProgressBar) fragment.findCachedView(R.id.prgbar)).setVisibility(View.GONE);
                        DataViewModel backupViewModel = fragment.getViewModel();
                        Context backupContext = fragment.requireContext();
                        BackupDoneSnackbar backupDoneSnackbar = new BackupDoneSnackbar(fragment);
                        // The coroutine is launched in the scope AppUtils returns for the view
                        // model, with the Uri, the copied file and a BackupDoneSnackbar for the
                        // fragment.
                        AppUtils.launch(AppUtils.getViewModelScope(backupViewModel), new BackupDataCoroutine(backupViewModel, backupDoneSnackbar, backupContext, uri, backupFile, null));
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets any caught throwable, checked or not, leave onActivityResult unchanged.
            throw rethrow(thrown);
        }
    }

    @Override
    public final void onChanged(Object obj) {
        // A null list leaves the current adapter and the progress bar as they are.
        CategoryList list = (CategoryList) obj;
        if (list == null)
            return;

        // A new adapter is built on every change, with two MenuItemHandler instances and a
        // FavouriteToggler for the fragment.
        this.fragment.adapter = this.fragment.new CategoryAdapter(this.fragment.requireActivity(), list, new MenuItemHandler(fragment), new MenuItemHandler(fragment), new FavouriteToggler(fragment));
        ExpandableListView itemList = (ExpandableListView) this.fragment.findCachedView(R.id.itemlist);
        MainFragment.CategoryAdapter categoryAdapter = this.fragment.adapter;
        if (categoryAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        itemList.setAdapter(categoryAdapter);
        // A childPos of -1 skips this step; otherwise editItem is fetched again from the new
        // adapter at the saved group and child positions, so it refers to the rebuilt list's
        // object.
        int childPos = this.fragment.childPos;
        if (childPos != -1) {
            ViewDataAdapter childAdapter = this.fragment.adapter;
            if (childAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            this.fragment.editItem = (ItemSummary) childAdapter.getChild(this.fragment.groupPos, childPos);
        }

        // A saved flatPos posts a DeferredAction to the list, so it runs after the new adapter has
        // been set.
        if (this.fragment.flatPos != -1) {
            ((ExpandableListView) this.fragment.findCachedView(R.id.itemlist)).post(new DeferredAction(fragment, 0));
        }

        ((ProgressBar) fragment.findCachedView(R.id.prgbar)).setVisibility(View.GONE);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast makes the compiler treat T as unchecked at the call site, so the
        // throwable leaves as it is; the RuntimeException return type only lets callers write
        // throw.
        throw (T) thrown;
    }
}
