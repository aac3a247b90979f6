/*
 * Runs the collection edit dialog: it shows a collection's decrypted name and its icon, and lets
 * the user pick another icon. On first creation onViewCreated loads the record named by the
 * CollectionID argument from the Collections table, or uses a fresh CollectionRecord. On
 * recreation only imageId comes back, from the saved state. Icon picks arrive as a "PickIcon"
 * fragment result and update imageId and the icon button together. Views are reached through
 * getCachedView, whose cache is emptied in onDestroyView.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import m3.AppUtils;

import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.briderio.pifile.R;
import com.google.android.material.textfield.TextInputEditText;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import ui.input.ClickListenerAdapter;

public final class CollectionEditFragment extends BaseResultDialog {
    /**
     * Set in onViewCreated; focusRunnable uses it, and that runnable is only posted after this is
     * assigned.
     */
    public InputMethodManager inputMethodManager;
    /**
     * imageId is an index into AppUtils.iconIds, starting at 1.
     */
    public int imageId = 1;
    /**
     * Posted 500 ms after the name field requests focus, to open the soft keyboard on it.
     */
    public final Runnable focusRunnable;
    public final kotlin.Lazy keyName;
    public final kotlin.Lazy viewModel;
    /**
     * Maps a view id, boxed as Integer, to the View found for it under the current root view.
     */
    public final LinkedHashMap viewCache;

    public CollectionEditFragment() {
        super();
        this.viewCache = new LinkedHashMap();
        // Both lazies call requireArguments or requireActivity only on first read, which throws if
        // the fragment has no arguments or is not attached at that moment.
        this.keyName = kotlin.LazyKt.lazy(new KeyNameGetter());
        this.viewModel = kotlin.LazyKt.lazy(new ViewModelGetter());
        this.focusRunnable = () -> inputMethodManager.showSoftInput(getCachedView(R.id.nameedit), 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cateedit;
    }

    final class KeyNameGetter extends Lambda implements Function0 {
        KeyNameGetter() {
            super(0);
        }

        @Override
        public Object invoke() {
            // Without a KeyName argument the result key is the literal "KeyName".
            return CollectionEditFragment.this.requireArguments().getString("KeyName", "KeyName");
        }
    }

    public final DataViewModel getViewModel() {
        return (DataViewModel) viewModel.getValue();
    }

    final class ViewModelGetter extends Lambda implements Function0 {
        ViewModelGetter() {
            super(0);
        }

        @Override
        public Object invoke() {
            // Scoped to the activity, so this is the same DataViewModel, with the same repository,
            // that other users of the activity's ViewModelProvider receive.
            return (DataViewModel) new ViewModelProvider(CollectionEditFragment.this.requireActivity()).get(DataViewModel.class);
        }
    }

    @Override
    public String getResultKey() {
        Object value = keyName.getValue();
        return (String) value;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the icon index is saved; when saved state exists, onViewCreated reads it back
        // instead of reloading the record.
        outState.putInt("ImageID", this.imageId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        CollectionRecord collection;
        Intrinsics.checkNotNullParameter(view, "view");
        Object service = ContextCompat.getSystemService(requireContext(), InputMethodManager.class);
        Intrinsics.checkNotNull(service);
        this.inputMethodManager = (InputMethodManager) service;
        ((TextView) getCachedView(R.id.TextView03)).setVisibility(View.GONE);
        ((ImageButton) getCachedView(R.id.defimgbtn)).setVisibility(View.GONE);
        ((Toolbar) getCachedView(R.id.toolbar)).setTitle(R.string.app_name);
        ((Toolbar) getCachedView(R.id.toolbar)).setNavigationIcon(R.drawable.ic_close_black_24dp);
        ((Toolbar) getCachedView(R.id.toolbar)).setNavigationOnClickListener(new CollectionEditClickListener(this, 0));
        ((Toolbar) getCachedView(R.id.toolbar)).inflateMenu(R.menu.ok);
        ((Toolbar) getCachedView(R.id.toolbar)).setOnMenuItemClickListener(new ClickListenerAdapter(2, this));
        try {
            // The repository is opened before the query and decryption below use it; an
            // IOException is rethrown as an unchecked RuntimeException.
            getViewModel().repository.open(requireContext());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        if (savedInstanceState == null) {
            CollectionRecord record = new CollectionRecord();
            // With the default -1 no query runs and the fresh record is used.
            long collectionId = requireArguments().getLong("CollectionID", -1);
            if (collectionId != -1) {
                SQLiteDatabase database = getViewModel().repository.getDb().database;
                Intrinsics.checkNotNull(database);
                // The id is bound as a string parameter and only the first matching row is read.
                Cursor cursor = database.rawQuery("SELECT CollectionID, Name, ImageID FROM Collections WHERE CollectionID = ?", new String[]{String.valueOf(collectionId)});
                try {
                    if (cursor.moveToFirst()) {
                        collection = new CollectionRecord(cursor);
                    } else {
                        collection = null;
                    }
                } catch (Throwable error) {
                    // On failure the cursor is closed with the error passed along and the error is
                    // rethrown; the success path closes it just after.
                    try {
                        throw error;
                    } finally {
                        AppUtils.closeFinally(cursor, error);
                    }
                }
                AppUtils.closeFinally(cursor, null);
                // An id with no matching row also falls back to a fresh record instead of failing.
                if (collection == null) {
                    record = new CollectionRecord();
                } else {
                    record = collection;
                }
            }
            // A name that cannot be decrypted because of encoding, block size or padding errors is
            // reported through showError, and the field is not filled; any other exception
            // propagates.
            try {
                ((TextInputEditText) getCachedView(R.id.nameedit)).setText(new SpannableStringBuilder(getViewModel().repository.decryptText(record.name)));
            } catch (Exception e) {
                if (e instanceof UnsupportedEncodingException ? true : e instanceof IllegalBlockSizeException ? true : e instanceof BadPaddingException) {
                    ShowErrorKt.showError(e, getContext(), 0);
                } else {
                    throw e;
                }
            }
            // imageId is taken from the record even when decryption failed.
            this.imageId = record.imageId;
        } else {
            this.imageId = savedInstanceState.getInt("ImageID");
        }
        ImageButton imageButton = (ImageButton) getCachedView(R.id.imgbtn);
        // imageId must be a valid index into iconIds, or this throws
        // ArrayIndexOutOfBoundsException.
        imageButton.setImageResource(AppUtils.iconIds[this.imageId]);
        imageButton.setOnClickListener(new CollectionEditClickListener(this, 1));
        // Registered anew on each view creation, under the key "PickIcon".
        AppUtils.setFragmentResultListener(this, "PickIcon", new IconPickedListener());
        ((TextInputEditText) getCachedView(R.id.nameedit)).requestFocus();
        ((TextInputEditText) getCachedView(R.id.nameedit)).postDelayed(this.focusRunnable, 500);
    }

    /**
     * Keeps imageId and the shown icon in step, so the index saved in onSaveInstanceState is the
     * one displayed.
     */
    final class IconPickedListener extends Lambda implements Function2 {
        IconPickedListener() {
            super(2);
        }

        @Override
        public Object invoke(Object requestKey, Object result) {
            String key = (String) requestKey;
            Bundle data = (Bundle) result;
            Intrinsics.checkNotNullParameter(key, "<anonymous parameter 0>");
            Intrinsics.checkNotNullParameter(data, "data");
            // Only ResultCode -1 is taken. Selection is used directly as an iconIds index.
            if (data.getInt("ResultCode") == -1) {
                int selection = data.getInt("Selection");
                CollectionEditFragment fragment = CollectionEditFragment.this;
                fragment.imageId = selection;
                ((ImageButton) fragment.getCachedView(R.id.imgbtn)).setImageResource(AppUtils.iconIds[fragment.imageId]);
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * Finds a view once and then reuses it from viewCache. When there is no root view or no view
     * with the id, it returns null and caches nothing, so a later call looks again.
     */
    public View getCachedView(int id) {
        LinkedHashMap cache = this.viewCache;
        Object cached = cache.get(Integer.valueOf(id));
        if (cached == null) {
            View view = getView();
            if (view != null) {
                View found = view.findViewById(id);
                if (found != null) {
                    cache.put(Integer.valueOf(id), found);
                    cached = found;
                } else {
                    cached = null;
                }
            }
        }
        return (View) cached;
    }

    /**
     * Same lookup as getCachedView.
     */
    public View findCachedView(int id) {
        return getCachedView(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is emptied with the view, so a recreated view never gets views from the old
        // hierarchy.
        clearCache();
    }


    @Override
    public void clearCache() {
        viewCache.clear();
    }
}
