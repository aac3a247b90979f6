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

import app.ui.ClickHandler3;
import m3.AppUtils;

import com.briderio.pifile.R;
import com.google.android.material.textfield.TextInputEditText;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import ui.input.ClickListenerAdapter;

/**
 * Dialog that edits a collection's name and icon. Its result key comes from the KeyName argument.
 */
public final class CategoryEditFragment2 extends BaseResultDialog {
    public InputMethodManager inputMethodManager;
    /**
     * imageId is an index into AppUtils.iconResources, starting at 1.
     */
    public int imageId = 1;
    public final androidx.activity.g_2 focusRunnable;
    public final v2.c keyName;
    public final v2.c viewModel;
    public final LinkedHashMap viewCache;

    public CategoryEditFragment2() {
        super();
        this.viewCache = new LinkedHashMap();
        this.keyName = new v2.c<>(new KeyNameGetter());
        this.viewModel = new v2.c<>(new ViewModelGetter());
        this.focusRunnable = new androidx.activity.g_2(2, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cateedit;
    }

    final class KeyNameGetter extends e3.g_2 implements d3.a_2 {
        KeyNameGetter() {
            super(0);
        }

        @Override
        public Object b() {
            // Falls back to the literal "KeyName" when the argument is absent.
            return CategoryEditFragment2.this.Y().getString("KeyName", "KeyName");
        }
    }

    public final DataViewModel getViewModel() {
        return (DataViewModel) viewModel.a();
    }

    final class ViewModelGetter extends e3.g_2 implements d3.a_2 {
        ViewModelGetter() {
            super(0);
        }

        @Override
        public Object b() {
            return (DataViewModel) new ViewModelProvider(CategoryEditFragment2.this.X()).get(DataViewModel.class);
        }
    }

    @Override
    public String getResultKey() {
        Object value = keyName.a();
        e3.f_2.c(value, "<get-resultKey>(...)");
        return (String) value;
    }

    @Override
    public void P(Bundle outstate) {
        super.P(outstate);
        // The chosen icon is saved so a recreated dialog keeps it instead of reloading it from the
        // database.
        outstate.putInt("ImageID", this.imageId);
    }

    @Override
    public void S(View view, Bundle bundle) {
        Collection collection;
        e3.f_2.d(view, "view");
        Object service = z.a_2.b(Z());
        e3.f_2.b(service);
        this.inputMethodManager = (InputMethodManager) service;
        ((TextView) getCachedView(R.id.TextView03)).setVisibility(View.GONE);
        ((ImageButton) getCachedView(R.id.defimgbtn)).setVisibility(View.GONE);
        ((Toolbar) getCachedView(R.id.toolbar)).setTitle(R.string.app_name);
        ((Toolbar) getCachedView(R.id.toolbar)).setNavigationIcon(R.drawable.ic_close_black_24dp);
        ((Toolbar) getCachedView(R.id.toolbar)).setNavigationOnClickListener(new ClickHandler3(this, 0));
        ((Toolbar) getCachedView(R.id.toolbar)).l(R.menu.ok);
        ((Toolbar) getCachedView(R.id.toolbar)).setOnMenuItemClickListener(new ClickListenerAdapter(2, this));
        // The repository must be open before the query and decryptText below.
        getViewModel().repository.open(Z());
        // The record is read only on first creation. On restore, imageId comes from saved state
        // and the name field is left as it is.
        if (bundle == null) {
            Collection record = new Collection();
            // An absent or -1 CollectionID means a new collection, shown from a blank Collection.
            long collectionId = Y().getLong("CollectionID", -1);
            if (collectionId != -1) {
                SQLiteDatabase database = getViewModel().repository.getDb().database;
                e3.f_2.b(database);
                Cursor rawQuery = database.rawQuery("SELECT CollectionID, Name, ImageID FROM Collections WHERE CollectionID = ?", new String[]{String.valueOf(collectionId)});
                try {
                    if (rawQuery.moveToFirst()) {
                        collection = new Collection(rawQuery);
                    } else {
                        collection = null;
                    }
                } catch (Throwable error) {
                    try {
                        throw error;
                    } finally {
                        AppUtils.closeFinally(rawQuery, error);
                    }
                }
                AppUtils.closeFinally(rawQuery, null);
                // A missing row falls back to a blank Collection, the same as a new one.
                if (collection == null) {
                    record = new Collection();
                } else {
                    record = collection;
                }
            }
            try {
                ((TextInputEditText) getCachedView(R.id.nameedit)).setText(new SpannableStringBuilder(getViewModel().repository.decryptText(record.name)));
            } catch (Exception e) {
                // Only these three decryption-related exceptions are caught, leaving the name
                // field unset; any other is rethrown.
                if (e instanceof UnsupportedEncodingException ? true : e instanceof IllegalBlockSizeException ? true : e instanceof BadPaddingException) {
                    androidx.fragment.app.q_2.p(e, l(), 0);
                } else {
                    throw e;
                }
            }
            // Reached even when decryption failed, so the stored icon is still shown.
            this.imageId = record.imageId;
        } else {
            this.imageId = bundle.getInt("ImageID");
        }
        ImageButton imageButton = (ImageButton) getCachedView(R.id.imgbtn);
        // imageId must be a valid index into iconResources, or this throws
        // ArrayIndexOutOfBoundsException.
        imageButton.setImageResource(AppUtils.iconResources[this.imageId]);
        imageButton.setOnClickListener(new ClickHandler3(this, 1));
        AppUtils.listenForResult(this, "PickIcon", new IconPickedListener());
        ((TextInputEditText) getCachedView(R.id.nameedit)).requestFocus();
        ((TextInputEditText) getCachedView(R.id.nameedit)).postDelayed(this.focusRunnable, 500);
    }

    final class IconPickedListener extends e3.g_2 implements d3.p_2 {
        IconPickedListener() {
            super(2);
        }

        @Override
        public Object c(Object key, Object data) {
            String str = (String) key;
            Bundle bundle = (Bundle) data;
            e3.f_2.d(str, "<anonymous parameter 0>");
            e3.f_2.d(bundle, "data");
            // Only ResultCode -1 is taken. Selection is used directly as an iconResources index.
            if (bundle.getInt("ResultCode") == -1) {
                int selection = bundle.getInt("Selection");
                CategoryEditFragment2 categoryEditFragment2 = CategoryEditFragment2.this;
                categoryEditFragment2.imageId = selection;
                ((ImageButton) categoryEditFragment2.getCachedView(R.id.imgbtn)).setImageResource(AppUtils.iconResources[categoryEditFragment2.imageId]);
            }
            return v2.e_2.a;
        }
    }

    public View getCachedView(int id) {
        LinkedHashMap linkedHashMap = this.viewCache;
        Object obj = linkedHashMap.get(Integer.valueOf(id));
        if (obj == null) {
            View view = this.I;
            if (view != null) {
                View findViewById = view.findViewById(id);
                if (findViewById != null) {
                    linkedHashMap.put(Integer.valueOf(id), findViewById);
                    obj = findViewById;
                } else {
                    obj = null;
                }
            }
        }
        return (View) obj;
    }

    @Override
    public void J() {
        super.J();
        // Cached views are dropped here so later lookups search again.
        clearCache();
    }

    public static final int DEFAULT_ZERO = 0;

    @Override
    public void clearCache() {
        viewCache.clear();
    }
}
