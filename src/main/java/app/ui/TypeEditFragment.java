/*
 * Dialog for editing an item type's name and its list of at most ten fields. onViewCreated opens
 * the repository and fills the name and fields from the saved state or from the database row for
 * the TypeID argument. It then wires a drag-sortable list to FieldAdapter and registers result
 * listeners for the child dialogs. Editing the name sets modified, and confirmExit then chooses
 * between saving at once, warning that items use the type, or just closing. saveType rewrites the
 * name and replaces all field rows in one transaction. Views are looked up through a cache that is
 * cleared when the view is destroyed.
 */
package app.ui;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.dialog.LineEditDialogFragment;
import ui.input.ClickListenerAdapter;

import com.google.android.material.textfield.TextInputEditText;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public final class TypeEditFragment extends BaseResultDialog {
    /**
     * Working copy of the fields. The adapter shows it, saveType writes it back, and it is kept in
     * the instance state so that edits survive recreation.
     */
    public ArrayList<TypeField> fieldData;
    public FieldAdapter adapter;
    /**
     * Set true by the name field's text watcher and restored from the instance state. confirmExit
     * saves only when it is true.
     */
    public boolean modified;
    public DragSortController listControl;
    public String[] editTypeNames;
    /**
     * Lazily obtained DataViewModel scoped to the activity, so this dialog uses the same
     * repository instance as the activity's other users of that model.
     */
    public final kotlin.Lazy viewModelHolder;
    /**
     * Lazily read request key taken from the KeyName argument, with the literal "KeyName" as the
     * fallback. It is returned as the result key.
     */
    public final kotlin.Lazy keyName;
    public final LinkedHashMap viewCache;
    /**
     * Ten icon resources indexed by a field's fieldOrder, one for each position the ten-field cap
     * allows.
     */
    public final int[] fieldIcons;
    /**
     * Read by confirmExit. When it is true and modified is true too, the items of this type are
     * counted before anything is saved.
     */
    public boolean typeSaved;

    public TypeEditFragment() {
        super();
        this.fieldIcons = new int[]{com.briderio.pifile.R.drawable.f1, com.briderio.pifile.R.drawable.f2, com.briderio.pifile.R.drawable.f3, com.briderio.pifile.R.drawable.f4, com.briderio.pifile.R.drawable.f5, com.briderio.pifile.R.drawable.f6, com.briderio.pifile.R.drawable.f7, com.briderio.pifile.R.drawable.f8, com.briderio.pifile.R.drawable.f9, com.briderio.pifile.R.drawable.f10};
        this.viewCache = new LinkedHashMap();
        final class TypeNameSupplier extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
            TypeNameSupplier() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return TypeEditFragment.this.requireArguments().getString("KeyName", "KeyName");
            }
        }
        this.keyName = kotlin.LazyKt.lazy(new TypeNameSupplier());
        final class TypeViewModelSupplier extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
            TypeViewModelSupplier() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return new androidx.lifecycle.ViewModelProvider(TypeEditFragment.this.requireActivity()).get(DataViewModel.class);
            }
        }
        this.viewModelHolder = kotlin.LazyKt.lazy(new TypeViewModelSupplier());
    }

    /**
     * Opens a one-line edit dialog prefilled with the field's name. The result comes back under
     * TypeRename together with the list position, and the listener registered in onViewCreated
     * handles it.
     */
    public static final void showRenameDialog(TypeEditFragment fragment, TypeField field, int position) {
        LineEditDialogFragment dialog = new LineEditDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LineEditResult", "TypeRename");
        bundle.putString("Hint", fragment.getString(com.briderio.pifile.R.string.name));
        bundle.putString("LineText", field.fieldName);
        bundle.putInt("Position", position);
        dialog.setArguments(bundle);
        dialog.show(fragment.getParentFragmentManager(), "rename");
    }

    public final void showRenameDialog(TypeField field, int position) {
        showRenameDialog(this, field, position);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // onViewCreated restores both values when it gets a non-null bundle, and they take
        // precedence over the database copy.
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("Modified", this.modified);
        ArrayList<TypeField> arrayList = this.fieldData;
        bundle.putParcelableArrayList("Fields", arrayList);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        ((Toolbar) findCachedView(com.briderio.pifile.R.id.toolbar)).setTitle(com.briderio.pifile.R.string.typemgr);
        ((Toolbar) findCachedView(com.briderio.pifile.R.id.toolbar)).setNavigationIcon(com.briderio.pifile.R.drawable.ic_clear_black_24dp);
        ((Toolbar) findCachedView(com.briderio.pifile.R.id.toolbar)).setNavigationOnClickListener(new FieldClickListener(this, 0));
        ((Toolbar) findCachedView(com.briderio.pifile.R.id.toolbar)).inflateMenu(com.briderio.pifile.R.menu.typeeditmenu);
        ((Toolbar) findCachedView(com.briderio.pifile.R.id.toolbar)).setOnMenuItemClickListener(new ClickListenerAdapter(5, this));
        try {
            // The repository must be open before the database is read below. An IOException is
            // rethrown unchecked and ends the view setup.
            getViewModel().repository.open(requireContext());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        // A non-null bundle means the fragment was recreated. The edited state comes from the
        // bundle and the database is not read, so unsaved edits are kept. A missing list becomes
        // an empty one.
        if (bundle != null) {
            this.modified = bundle.getBoolean("Modified");
            ArrayList parcelableArrayList = bundle.getParcelableArrayList("Fields");
            if (parcelableArrayList == null) {
                parcelableArrayList = new ArrayList();
            }
            this.fieldData = parcelableArrayList;
        } else {
            try {
                // The TypeID argument selects the row, with -1 when it was not given. The
                // repository's text codec decodes the stored name and fields.
                ItemType type = getViewModel().repository.getDb().getType(requireArguments().getLong("TypeID", -1), getViewModel().repository.textCodec);
                if (type != null) {
                    ((TextInputEditText) findCachedView(com.briderio.pifile.R.id.nameedit)).setText(new SpannableStringBuilder(type.name));
                    this.fieldData = type.fields;
                }
            } catch (Exception e) {
                // Encoding and cipher failures only produce a toast and an empty field list. Any
                // other exception is rethrown.
                if ((e instanceof UnsupportedEncodingException ? true : e instanceof IllegalBlockSizeException) ? false : !(e instanceof BadPaddingException)) {
                    throw e;
                }
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                this.fieldData = new ArrayList();
            }
        }
        // As after an add or delete, "new field" is offered only while there are fewer than 10 fields.
        ((Toolbar) findCachedView(com.briderio.pifile.R.id.toolbar)).getMenu().findItem(com.briderio.pifile.R.id.newfield).setVisible(this.fieldData.size() < 10);
        // Labels for the field types, indexed by each field's fieldType in the adapter.
        String[] stringArray = getResources().getStringArray(com.briderio.pifile.R.array.edittypenames);
        this.editTypeNames = stringArray;
        // Dragging starts on touch-down on a row's drag handle. Removal is disabled, so rows can
        // be reordered but not flung away.
        DragSortController dragSortController = new DragSortController((DragSortListView) findCachedView(com.briderio.pifile.R.id.itemlist), 0, DragSortController.ON_DOWN, DragSortController.FLING_REMOVE, 0, 0);
        this.listControl = dragSortController;
        dragSortController.setDragInitMode(DragSortController.ON_DOWN);
        dragSortController.setDragHandleId(com.briderio.pifile.R.id.draghandle);
        dragSortController.setRemoveEnabled(false);
        dragSortController.setSortEnabled(true);
        dragSortController.setRemoveMode(DragSortController.CLICK_REMOVE);
        ((DragSortListView) findCachedView(com.briderio.pifile.R.id.itemlist)).setFloatViewManager(this.listControl);
        ((DragSortListView) findCachedView(com.briderio.pifile.R.id.itemlist)).setOnTouchListener(this.listControl);
        ((DragSortListView) findCachedView(com.briderio.pifile.R.id.itemlist)).setDragEnabled(true);
        // The adapter reads fieldData on every call, so it must be created only after fieldData is
        // set above.
        this.adapter = new FieldAdapter();
        ((DragSortListView) findCachedView(com.briderio.pifile.R.id.itemlist)).setAdapter(this.adapter);
        ((DragSortListView) findCachedView(com.briderio.pifile.R.id.itemlist)).setDropListener(new FieldReorderListener(this));
        ((DragSortListView) findCachedView(com.briderio.pifile.R.id.itemlist)).setRemoveListener(new ListRemoveListener(this));
        ((TextInputEditText) findCachedView(com.briderio.pifile.R.id.nameedit)).addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                TypeEditFragment.this.modified = true;
            }
        });
        // Each dialog started from this screen reports back under its own key, and each key has
        // its own handler. The listeners are registered again every time the view is created.
        m3.AppUtils.setFragmentResultListener(this, "AddField", new FieldEditResultHandler(this));
        m3.AppUtils.setFragmentResultListener(this, "TypeRename", new LineTextResultHandler(this));
        m3.AppUtils.setFragmentResultListener(this, "TypeWarning", new DialogResultCallback(this));
        m3.AppUtils.setFragmentResultListener(this, "ChangeEditType", new FieldTypeResultCallback(this));
        m3.AppUtils.setFragmentResultListener(this, "DeleteType", new FieldDeleteHandler(this));
    }

    /**
     * Looks the view up in the current hierarchy only on a cache miss. Views that are found are
     * cached, while a missing root or id yields null and nothing is stored. The cache must be
     * emptied when the view is destroyed, or it would return views of the old hierarchy.
     */
    public final View findCachedView(int id) {
        LinkedHashMap map = this.viewCache;
        View view = (View) map.get(id);
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    map.put(id, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    /**
     * Unmodified means the dialog just closes. Modified but not typeSaved means it saves and
     * closes. Modified and typeSaved means the items of this type are counted: with none it saves
     * and closes, otherwise it shows a warning with the count and stays open for the TypeWarning
     * result.
     */
    public final void confirmExit() {
        if (this.modified && this.typeSaved) {
            TypeUsedDialogFragment typeUsedDialogFragment = new TypeUsedDialogFragment();
            Bundle bundle = new Bundle();
            long j = requireArguments().getLong("TypeID", -1);
            // For example, a count of 3 shows the warning with Count = 3 and does not save yet.
            long countItemsOfType = getViewModel().repository.getDb().countItemsOfType(j);
            if (countItemsOfType == 0) {
                saveType();
                dismiss();
                return;
            }
            bundle.putLong("Count", countItemsOfType);
            typeUsedDialogFragment.setArguments(bundle);
            typeUsedDialogFragment.show(getParentFragmentManager(), "warning");
        } else if (this.modified) {
            saveType();
            dismiss();
        } else {
            dismiss();
        }
    }

    /**
     * Reloads the type row, then overwrites its name with the edit text and its fields with
     * fieldData. If the name cannot be encoded, nothing is written. Otherwise the name is updated,
     * and the old field rows are deleted and the current ones inserted in list order inside one
     * transaction.
     */
    public final void saveType() {
        long j = requireArguments().getLong("TypeID", -1);
        ItemType type = getViewModel().repository.getDb().getType(j, getViewModel().repository.textCodec);
        if (type != null) {
            type.name = String.valueOf(((TextInputEditText) findCachedView(com.briderio.pifile.R.id.nameedit)).getText());
            ArrayList<TypeField> arrayList = this.fieldData;
            type.fields = arrayList;
            DataViewModel viewModel = getViewModel();
            PiFileStore repository = viewModel.repository;
            ItemDatabase helper = repository.getDb();
            long typeId = type.typeId;
            byte[] encodedName = repository.encodeText(type.name);
            if (encodedName != null) {
                // The name update runs before the field transaction and outside it, so a
                // rolled-back field write does not undo it.
                helper.updateTypeName(typeId, encodedName);
                try {
                    SQLiteDatabase database = repository.getDb().database;
                    database.beginTransaction();
                    ItemDatabase deleteHelper = repository.getDb();
                    long deleteTypeId = type.typeId;
                    SQLiteDatabase deleteDatabase = deleteHelper.database;
                    // Deleting every field row of the type first lets the loop below write the
                    // whole set again, so removed and reordered fields need no separate handling.
                    deleteDatabase.delete("TypeFields", "TypeID = ?", new String[]{String.valueOf(deleteTypeId)});
                    Iterator<TypeField> iterator = type.fields.iterator();
                    while (true) {
                        // the transaction is committed only when every field was written
                        if (!iterator.hasNext()) {
                            SQLiteDatabase commitDatabase = repository.getDb().database;
                            commitDatabase.setTransactionSuccessful();
                            break;
                        }
                        TypeField field = iterator.next();
                        ItemDatabase fieldHelper = repository.getDb();
                        long fieldTypeId = type.typeId;
                        byte[] encodedField = repository.encodeText(field.fieldName);
                        // A field name that fails to encode stops the loop before
                        // setTransactionSuccessful, so endTransaction rolls back the delete and
                        // the earlier inserts.
                        if (encodedField == null) {
                            break;
                        }
                        // Each row stores the encoded name with the field's type and fieldOrder.
                        fieldHelper.addTypeField(fieldTypeId, encodedField, field.fieldType, field.fieldOrder);
                    }
                } finally {
                    // Runs on every path, committing only when the transaction was marked
                    // successful.
                    repository.getDb().endTransaction();
                }
            }
        }
        // Set to RESULT_OK on every call, whatever was written.
        this.resultCode = Activity.RESULT_OK;
    }

    /** Saves the type as saveType does, under the name the type-warning result calls. */
    public final void saveChanges() {
        saveType();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops the cached views so the next hierarchy is looked up afresh.
        clearCache();
    }

    @Override
    public final void clearCache() {
        this.viewCache.clear();
    }

    @Override
    public final int getLayoutId() {
        return com.briderio.pifile.R.layout.edittype;
    }

    @Override
    public final String getResultKey() {
        Object value = this.keyName.getValue();
        return (String) value;
    }

    public final DataViewModel getViewModel() {
        return (DataViewModel) this.viewModelHolder.getValue();
    }

    /**
     * Adapter over fieldData. List positions serve as both indices and item ids.
     */
    public final class FieldAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            ArrayList<TypeField> arrayList = TypeEditFragment.this.fieldData;
            return arrayList.size();
        }

        @Override
        public final Object getItem(int i) {
            Object obj;
            ArrayList<TypeField> arrayList = TypeEditFragment.this.fieldData;
            obj = arrayList.get(i);
            return obj;
        }

        @Override
        public final long getItemId(int i) {
            // The id is the position, so a row's id changes when it is moved.
            return (long) i;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            TypeEditFragment fragment = TypeEditFragment.this;
            View row;
            if (view == null) {
                Activity activity = fragment.getActivity();
                row = activity.getLayoutInflater().inflate(com.briderio.pifile.R.layout.fieldrow, parent, false);
            } else {
                row = view;
            }
            // listeners are attached only once, when the row is first inflated
            if (view == null) {
                ((TextView) row.findViewById(com.briderio.pifile.R.id.nameview)).setOnClickListener(new FieldClickListener(fragment, 1));
                ((ImageView) row.findViewById(com.briderio.pifile.R.id.popupbtn)).setOnClickListener(new ClickHandler(10, fragment));
            }
            ((TextView) row.findViewById(com.briderio.pifile.R.id.nameview)).setTag(Integer.valueOf(position));
            ((ImageView) row.findViewById(com.briderio.pifile.R.id.popupbtn)).setTag(Integer.valueOf(position));
            ArrayList<TypeField> arrayList = fragment.fieldData;
            TypeField typeField;
            Object obj = arrayList.get(position);
            typeField = (TypeField) obj;
            ((ImageView) row.findViewById(com.briderio.pifile.R.id.fieldno)).setImageResource(fragment.fieldIcons[typeField.fieldOrder]);
            ((TextView) row.findViewById(com.briderio.pifile.R.id.nameview)).setText(typeField.fieldName);
            TextView line2View = (TextView) row.findViewById(com.briderio.pifile.R.id.line2);
            String[] strArr = fragment.editTypeNames;
            line2View.setText(strArr[typeField.fieldType]);
            return row;
        }
    }
}
