/*
 * Edits one item in a dialog: its name, an icon, up to ten text fields defined by the item's type,
 * and a note. onViewCreated opens the repository and decides whether the item is new, which item
 * to load and which type applies. It then registers ItemEditObserver, which fills the form when
 * the view model reports the matching state. Results from the icon picker, the month picker and
 * the password generator update the icon or the focused field. saveItem writes the record and
 * hands back ItemID and IsNew under the result key.
 */
package app.ui;

import android.app.Activity;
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
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.LinkedHashMap;

import app.dialog.MessageDialogFragment;
import app.dialog.TimestampCalendar;
import m3.AppUtils;
import kotlin.Pair;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class ItemEditFragment extends BaseResultDialog {
    /**
     * Maps view ids to views for findCachedView; onDestroyView clears it.
     */
    public final LinkedHashMap viewCache;
    public final Lazy resultKeyProvider;
    public final Lazy viewModelProvider;
    /**
     * True for a new item or a copy, false when an existing item is edited. saveItem uses it to
     * choose between insert and update.
     */
    public boolean isNew;
    /**
     * Index into AppUtils.iconIds for the item's icon.
     */
    public int imageIndex;
    /**
     * Id of the edit field that receives inserted dates and passwords, or -1 for none.
     * updateMenuIcons enables the insert entries only when it is not -1.
     */
    public int focusedFieldId;
    /**
     * Type whose fields the form shows; -1 means not yet resolved.
     */
    public long typeId;
    /**
     * layoutIds[k] and editIds[k] together form slot k, and the k-th field of the type uses slot
     * k. The arrays have ten entries, so the form has ten field slots.
     */
    public final int[] layoutIds;
    public final int[] editIds;
    public final FocusListener focusListener;


    public ItemEditFragment() {
        super();
        viewCache = new LinkedHashMap<>();

        // The result key is KeyName from the arguments, falling back to the literal "KeyName".
        final class ResultKeySupplier extends Lambda implements Function0 {
            ResultKeySupplier() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return ItemEditFragment.this.requireArguments().getString("KeyName", "KeyName");
            }
        }
        resultKeyProvider = LazyKt.lazy(new ResultKeySupplier());

        // The DataViewModel is scoped to the activity, so fragments using that activity
        // share one instance and one repository.
        final class ViewModelSupplier extends Lambda implements Function0 {
            ViewModelSupplier() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return new ViewModelProvider(ItemEditFragment.this.requireActivity()).get(DataViewModel.class);
            }
        }
        viewModelProvider = LazyKt.lazy(new ViewModelSupplier());

        isNew = true;
        imageIndex = 7; 
        focusedFieldId = -1;
        typeId = -1L;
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
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // focusedFieldId is not saved, so after recreation it starts again at -1.
        outState.putBoolean("IsNew", isNew);
        outState.putInt("ImageIndex", imageIndex);
        outState.putLong("TypeID", typeId);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {

        ((Toolbar) findCachedView(R.id.toolbar)).setTitle(R.string.app_name);
        ((Toolbar) findCachedView(R.id.toolbar)).setNavigationIcon(R.drawable.ic_close_black_24dp);
        ((Toolbar) findCachedView(R.id.toolbar)).setNavigationOnClickListener(new ClickHandler(6, this));
        ((Toolbar) findCachedView(R.id.toolbar)).inflateMenu(R.menu.itemeditmenu);
        ((Toolbar) findCachedView(R.id.toolbar)).setOnMenuItemClickListener(
                new EditMenuListener());
        try {
            // The repository must be open before any of the reads below. An IOException aborts
            // view creation as a RuntimeException.
            getViewModel().repository.open(requireContext());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        // Holds the loaded item for ItemEditObserver. It stays null for a new item, for an ItemID
        // that loads nothing, and after a restore.
        Ref.ObjectRef itemRef = new Ref.ObjectRef<>();

        // Only a fresh start reads the arguments. On restore itemRef.element stays null, so the
        // observer does not overwrite restored text from the database.
        if (bundle == null) {
            if (requireArguments().containsKey("ItemID")) {
                isNew = false;
                itemRef.element = getViewModel().repository.getItem(requireArguments().getLong("ItemID"));
            }

            // A copy still loads the source item, so its values prefill the form, but it is saved
            // as a new record.
            if (requireArguments().getBoolean("Copy", false)){
                isNew = true;
            }
            // The type is chosen in this order: the TypeID argument, then the loaded item's type,
            // then the first row of Types. For example, an ItemID that loads nothing and has no
            // TypeID argument falls through to the first type.
            typeId = requireArguments().getLong("TypeID", -1L);
            if (typeId == -1L && itemRef.element != null) {
                typeId = ((ItemRecord) itemRef.element).typeId;
            } else if (typeId == -1L && itemRef.element == null) {
                SQLiteDatabase sQLiteDatabase = getViewModel().repository.getDb().database;
                SQLiteStatement compileStatement = sQLiteDatabase.compileStatement("SELECT TypeID FROM Types LIMIT 1");
                long firstTypeId;
                try {
                    // simpleQueryForLong throws when Types has no rows. The statement goes to
                    // AppUtils.closeFinally on both paths, and a failure is rethrown.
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
            // A restore takes the saved values and does not read the arguments at all.
            isNew = bundle.getBoolean("IsNew");
            imageIndex = bundle.getInt("ImageIndex");
            typeId = bundle.getLong("TypeID");
        }

        // itemRef must be filled before this registration, because the observer reads itemRef.element
        // whenever a state arrives.
        getViewModel().statusLive.observe(getViewLifecycleOwner(), new ItemEditObserver(this, itemRef, view));

        // Both insert entries start disabled and grey, because focusedFieldId is -1 until it is
        // set.
        updateMenuIcons();

        final class PickIconListener extends Lambda implements Function2 {
            PickIconListener() {
                super(2);
            }

            @Override
            public final Object invoke(Object key, Object result) {
                String requestKey = (String) key;
                BaseBundle data = (Bundle) result;
                // Only RESULT_OK applies Selection. Any other code keeps the current icon.
                if (data.getInt("ResultCode") == Activity.RESULT_OK) {
                    int selection = data.getInt("Selection");
                    ItemEditFragment fragment = ItemEditFragment.this;
                    // The picker must return an index that is valid for AppUtils.iconIds.
                    fragment.imageIndex = selection;
                    ((ImageButton) fragment.findCachedView(R.id.imgbtn)).setImageResource(AppUtils.iconIds[fragment.imageIndex]);
                }
                return Unit.INSTANCE;
            }
        }
        AppUtils.setFragmentResultListener(this, "PickIcon", new PickIconListener());

        final class InsertDateListener extends Lambda implements Function2 {
            InsertDateListener() {
                super(2);
            }

            @Override
            public final Object invoke(Object key, Object result) {
                String requestKey = (String) key;
                BaseBundle data = (Bundle) result;
                ItemEditFragment fragment = ItemEditFragment.this;
                // With no focused field, focusedFieldId is -1, the lookup finds nothing and the
                // date is dropped. Otherwise the field's whole text is replaced; nothing is
                // inserted at the cursor.
                TextView field = (TextInputEditText) fragment.requireView().findViewById(fragment.focusedFieldId);
                if (field != null) {
                    field.setText(new SpannableStringBuilder(data.getString("DateString")));
                }
                return Unit.INSTANCE;
            }
        }
        AppUtils.setFragmentResultListener(this, "InsertDate", new InsertDateListener());

        final class InsertPasswordListener extends Lambda implements Function2 {
            InsertPasswordListener() {
                super(2);
            }

            @Override
            public final Object invoke(Object key, Object result) {
                String requestKey = (String) key;
                BaseBundle data = (Bundle) result;
                ItemEditFragment fragment = ItemEditFragment.this;
                // Same rule as for the date: the password replaces the focused field's text, or is
                // dropped when no field has focus.
                TextView field = (TextInputEditText) fragment.requireView().findViewById(fragment.focusedFieldId);
                if (field != null) {
                    field.setText(new SpannableStringBuilder(data.getString("Password")));
                }
                return Unit.INSTANCE;
            }
        }
        AppUtils.setFragmentResultListener(this, "InsertPassword", new InsertPasswordListener());

        ((TextInputEditText) findCachedView(R.id.nameedit)).requestFocus();
    }

    /**
     * A cache hit is returned directly. A miss searches the current view and caches only views it
     * finds. The method returns null before the view exists or for an unknown id.
     */
    public final View findCachedView(int id) {
        View view = (View) viewCache.get(id);
        if (view == null && (view = getView()) != null) {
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
     * When disabled, each entry's icon is tinted light grey so that it looks inactive.
     */
    public final void updateMenuIcons() {
        MenuItem findItem = ((Toolbar) findCachedView(R.id.toolbar)).getMenu().findItem(R.id.genpwd);
        findItem.setEnabled(focusedFieldId != -1);
        findItem.setIcon(focusedFieldId != -1 ? AppUtils.getDrawableCompat(requireContext(), R.drawable.inspwdblack) : AppUtils.tintDrawable(AppUtils.getDrawableCompat(requireContext(), R.drawable.inspwdblack), Color.LTGRAY));
        MenuItem findItem2 = ((Toolbar) findCachedView(R.id.toolbar)).getMenu().findItem(R.id.insdate);
        findItem2.setEnabled(focusedFieldId != -1);
        findItem2.setIcon(focusedFieldId != -1 ? AppUtils.getDrawableCompat(requireContext(), R.drawable.insertdateblack) : AppUtils.tintDrawable(AppUtils.getDrawableCompat(requireContext(), R.drawable.insertdateblack), Color.LTGRAY));
    }

    /**
     * The toolbar menu: genpwd and insdate open the password generator and the month picker, whose
     * results come back to the InsertPassword/InsertDate listeners; ok saves the item.
     */
    public final class EditMenuListener implements Toolbar.OnMenuItemClickListener {
        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            int id = menuItem.getItemId();
            // Both pickers are shown in the parent fragment manager. Their results arrive at the
            // InsertPassword and InsertDate listeners registered in onViewCreated.
            if (id == R.id.genpwd) {
                new PasswordDialogFragment().show(getParentFragmentManager(), "inspwd");
            } else if (id == R.id.insdate) {
                new MonthPickerDialogFragment().show(getParentFragmentManager(), "insdate");
            } else if (id == R.id.ok) {
                saveItem();
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * Stores the form: a new item or a copy is inserted, an existing item is updated. Field slots
     * follow the type's fields in the order ItemEditObserver filled them; stored values of fields
     * the type does not show are kept. The result (ItemID, IsNew) is sent under the KeyName key
     * when the dialog closes. A blank name is refused, and in demo mode no sixth item is added.
     */
    public final void saveItem() {
        String name = String.valueOf(((TextInputEditText) findCachedView(R.id.nameedit)).getText());
        // isBlank also refuses a name made only of whitespace.
        if (StringsKt.isBlank(name)) {
            Snackbar.make(findCachedView(R.id.nameedit), R.string.nameblank, Snackbar.LENGTH_LONG).show();
            return;
        }
        DataViewModel viewModel = getViewModel();
        PiFileStore store = viewModel.repository;
        // Copies count as new here. For example, in demo mode with insertCount at 5, any further
        // insert is refused, while updates to existing items still pass.
        if (isNew && viewModel.demoMode && store.insertCount >= 5) {
            MessageDialogFragment.MessageDialogFactory.show(getParentFragmentManager(), getString(R.string.maxdemomsg));
            return;
        }
        // The stored record is reloaded rather than built from scratch, which is how values of
        // fields the type does not show survive. If the ItemID lookup returns null, a blank record
        // is used.
        ItemRecord item = requireArguments().containsKey("ItemID") ? store.getItem(requireArguments().getLong("ItemID")) : null;
        if (item == null) {
            item = new ItemRecord();
            // A blank record takes CategoryID from the arguments, or -1 when the argument is
            // absent.
            item.categoryId = requireArguments().getLong("CategoryID", -1L);
        }
        item.name = store.encodeText(name);
        item.imageId = imageIndex;
        item.typeId = typeId;
        ItemType itemType = store.getDb().getType(typeId, store.textCodec);
        if (itemType != null) {
            int index = 0;
            // The slot index follows the type's field order, while fieldOrder picks the entry in
            // item.fields. For example, if the type's second field has fieldOrder 5, the text of
            // textedit2 goes into fields[5].
            for (TypeField field : itemType.fields) {
                String value = String.valueOf(((TextInputEditText) findCachedView(editIds[index])).getText());
                item.fields[field.fieldOrder] = store.encodeText(value);
                index++;
            }
        }
        item.note = store.encodeText(String.valueOf(((TextInputEditText) findCachedView(R.id.noteedit)).getText()));
        item.modifiedDate = new TimestampCalendar();
        if (isNew) {
            // The attachment is stored under the source item's id, so a copy starts without one.
            item.attachedFile = null;
            store.insertItem(item);
        } else {
            store.getDb().updateItem(item);
        }
        // resultCode and resultBundle must be set before dismiss(), because the result is sent
        // when the dialog closes.
        resultCode = Activity.RESULT_OK;
        resultBundle = AppUtils.bundleOf(new Pair<>("ItemID", item.itemId), new Pair<>("IsNew", isNew));
        dismiss();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public final void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.itemedit;
    }

    @Override
    public final String getResultKey() {
        // The key is read from the arguments the first time it is needed.
        Object obj = resultKeyProvider.getValue();
        return (String) obj;
    }

    public final DataViewModel getViewModel() {
        return (DataViewModel) viewModelProvider.getValue();
    }
}
