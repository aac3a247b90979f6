package app.ui;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.briderio.pifile.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.LinkedHashMap;

import app.dialog.DrawableHelper;
import app.util.AppUtils;

/**
 * Edit form for one item, used both for new items and for existing or copied ones.
 */
public final class ItemEditFragment extends BaseResultDialog {
    public static final int NO_VALUE;
    public final LinkedHashMap viewCache;
    public final v2.c resultKeyProvider;
    public final v2.c viewModelProvider;
    public boolean isNew;
    public int imageIndex;
    public int focusedFieldId;
    public long typeId;
    public final int[] layoutIds;
    public final int[] editIds;
    public final FocusListener focusListener;

    static {
        NO_VALUE = 0;
    }

    public ItemEditFragment() {
        super();
        viewCache = new LinkedHashMap<>();

        // The result key is KeyName from the Y() bundle, falling back to the literal "KeyName".
        final class ResultKeySupplier extends e3.g_2 implements d3.a_2 {
            ResultKeySupplier() {
                super(0);
            }

            @Override
            public final Object b() {
                return ItemEditFragment.this.Y().getString("KeyName", "KeyName");
            }
        }
        resultKeyProvider = new v2.c<>(new ResultKeySupplier());

        // The DataViewModel is scoped to the owner X() returns, so fragments using that owner
        // share one instance and one repository.
        final class ViewModelSupplier extends e3.g_2 implements d3.a_2 {
            ViewModelSupplier() {
                super(0);
            }

            @Override
            public final Object b() {
                return (DataViewModel) new ViewModelProvider(ItemEditFragment.this.X()).get(DataViewModel.class);
            }
        }
        viewModelProvider = new v2.c<>(new ViewModelSupplier());

        // Fresh-item defaults. For focusedFieldId and typeId, -1 means none. 7 matches the
        // DefImageID fallback.
        isNew = true;
        imageIndex = 7; 
        focusedFieldId = -1;
        typeId = -1L;
        // layoutIds[i] and editIds[i] describe the same slot, so both arrays must keep the same
        // order and length.
        layoutIds = new int[]{
                R.id.textlayout1, R.id.textlayout2, R.id.textlayout3, R.id.textlayout4,
                R.id.textlayout5, R.id.textlayout6, R.id.textlayout7, R.id.textlayout8,
                R.id.textlayout9, R.id.textlayout10
        };
        editIds = new int[]{
                R.id.textedit1, R.id.textedit2, R.id.textedit3, R.id.textedit4,
                R.id.textedit5, R.id.textedit6, R.id.textedit7, R.id.textedit8,
                R.id.textedit9, R.id.textedit10
        };

        focusListener = new FocusListener(this);
    }

    @Override
    public final void P(Bundle outState) {
        super.P(outState);
        outState.putBoolean("IsNew", isNew);
        outState.putInt("ImageIndex", imageIndex);
        outState.putLong("TypeID", typeId);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        e3.f_2.d(view, "view");

        ((Toolbar) findCachedView(R.id.toolbar)).setTitle(R.string.app_name);
        ((Toolbar) findCachedView(R.id.toolbar)).setNavigationIcon(R.drawable.ic_close_black_24dp);
        ((Toolbar) findCachedView(R.id.toolbar)).setNavigationOnClickListener(new ClickHandler(6, this));
        ((Toolbar) findCachedView(R.id.toolbar)).l(R.menu.itemeditmenu);
        ((Toolbar) findCachedView(R.id.toolbar)).setOnMenuItemClickListener(
                new androidx.fragment.app.b0_2(3, this));
        // The repository is opened before any item or type lookup below.
        getViewModel().repository.open(Z());
        e3.k_2 itemRef = new e3.k_2<>();

        // Only a fresh start reads the Y() bundle. On restore itemRef.c stays null, so the
        // observer does not overwrite restored text from the database.
        if (bundle == null) {
            if (Y().containsKey("ItemID")) {
                isNew = false;
                itemRef.c = getViewModel().repository.getItem(Y().getLong("ItemID"));
            }

            // Copy is checked after ItemID. The item still loads and prefills the form, but isNew
            // becomes true again.
            if (Y().getBoolean("Copy", false)){
                isNew = true;
            }
            // The type is resolved in this order: the TypeID argument, then the loaded item's
            // type, then the first row of Types.
            typeId = Y().getLong("TypeID", -1L);
            if (typeId == -1L && itemRef.c != null) {
                typeId = ((Item) itemRef.c).typeId;
            } else if (typeId == -1L && itemRef.c == null) {
                SQLiteDatabase sQLiteDatabase = getViewModel().repository.getDb().database;
                e3.f_2.b(sQLiteDatabase);
                // With an empty Types table simpleQueryForLong throws SQLiteDoneException. The
                // statement is closed and the exception propagates.
                SQLiteStatement compileStatement = sQLiteDatabase.compileStatement("SELECT TypeID FROM Types LIMIT 1");
                long firstTypeId;
                try {
                    firstTypeId = compileStatement.simpleQueryForLong();
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        AppUtils.closeFinally(compileStatement, th);
                    }
                }
                AppUtils.closeFinally(compileStatement, null);
                typeId = firstTypeId;
            }
        } else {
            isNew = bundle.getBoolean("IsNew");
            imageIndex = bundle.getInt("ImageIndex");
            typeId = bundle.getLong("TypeID");
        }

        // itemRef must be filled before this registration, because the observer reads itemRef.c
        // whenever a state arrives.
        getViewModel().statusLive.observe(v(), new ItemEditObserver(this, itemRef, view));

        // Both insert actions start disabled, because focusedFieldId starts at -1.
        updateMenuIcons();

        final class PickIconListener extends e3.g_2 implements d3.p_2 {
            PickIconListener() {
                super(2);
            }

            @Override
            public final Object c(Object key, Object result) {
                String requestKey = (String) key;
                BaseBundle data = (Bundle) result;
                e3.f_2.d(requestKey, "<anonymous parameter 0>");
                e3.f_2.d(data, "data");
                // Only ResultCode -1 applies Selection. Any other code keeps the current icon.
                if (data.getInt("ResultCode") == -1) {
                    int selection = data.getInt("Selection");
                    ItemEditFragment fragment = ItemEditFragment.this;
                    fragment.imageIndex = selection;
                    ((ImageButton) fragment.findCachedView(R.id.imgbtn)).setImageResource(AppUtils.iconIds[fragment.imageIndex]);
                }
                return v2.e_2.a;
            }
        }
        AppUtils.setFragmentResultListener(this, "PickIcon", new PickIconListener());

        final class InsertDateListener extends e3.g_2 implements d3.p_2 {
            InsertDateListener() {
                super(2);
            }

            @Override
            public final Object c(Object key, Object result) {
                String requestKey = (String) key;
                BaseBundle data = (Bundle) result;
                e3.f_2.d(requestKey, "<anonymous parameter 0>");
                e3.f_2.d(data, "data");
                ItemEditFragment fragment = ItemEditFragment.this;
                // When focusedFieldId is -1 or matches no view, findViewById returns null and the
                // date is dropped.
                TextView field = (TextInputEditText) fragment.a0().findViewById(fragment.focusedFieldId);
                if (field != null) {
                    field.setText(new SpannableStringBuilder(data.getString("DateString")));
                }
                return v2.e_2.a;
            }
        }
        AppUtils.setFragmentResultListener(this, "InsertDate", new InsertDateListener());

        final class InsertPasswordListener extends e3.g_2 implements d3.p_2 {
            InsertPasswordListener() {
                super(2);
            }

            @Override
            public final Object c(Object key, Object result) {
                String requestKey = (String) key;
                BaseBundle data = (Bundle) result;
                e3.f_2.d(requestKey, "<anonymous parameter 0>");
                e3.f_2.d(data, "data");
                ItemEditFragment fragment = ItemEditFragment.this;
                // Same rule as for the date: without a focused editor the password is dropped.
                TextView field = (TextInputEditText) fragment.a0().findViewById(fragment.focusedFieldId);
                if (field != null) {
                    field.setText(new SpannableStringBuilder(data.getString("Password")));
                }
                return v2.e_2.a;
            }
        }
        AppUtils.setFragmentResultListener(this, "InsertPassword", new InsertPasswordListener());

        ((TextInputEditText) findCachedView(R.id.nameedit)).requestFocus();
    }

    public final View findCachedView(int id) {
        View view = (View) viewCache.get(id);
        if (view == null && (view = I) != null) {
            view = view.findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * Both actions are enabled only while an editor has focus. When disabled, the same drawable is
     * shown tinted LTGRAY.
     */
    public final void updateMenuIcons() {
        MenuItem findItem = ((Toolbar) findCachedView(R.id.toolbar)).getMenu().findItem(R.id.genpwd);
        findItem.setEnabled(focusedFieldId != -1);
        findItem.setIcon(focusedFieldId != -1 ? DrawableHelper.getDrawableCompat(Z(), R.drawable.inspwdblack) : AppUtils.tintDrawable(DrawableHelper.getDrawableCompat(Z(), R.drawable.inspwdblack), Color.LTGRAY));
        MenuItem findItem2 = ((Toolbar) findCachedView(R.id.toolbar)).getMenu().findItem(R.id.insdate);
        findItem2.setEnabled(focusedFieldId != -1);
        findItem2.setIcon(focusedFieldId != -1 ? DrawableHelper.getDrawableCompat(Z(), R.drawable.insertdateblack) : AppUtils.tintDrawable(DrawableHelper.getDrawableCompat(Z(), R.drawable.insertdateblack), Color.LTGRAY));
    }

    @Override
    public final void J() {
        super.J();
        clearViewCache();
    }

    @Override
    public final void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.itemedit;
    }

    @Override
    public final String getResultKey() {
        Object obj = resultKeyProvider.a();
        e3.f_2.c(obj, "<get-resultKey>(...)");
        return (String) obj;
    }

    public final DataViewModel getViewModel() {
        return (DataViewModel) viewModelProvider.a();
    }
}
