/*
 * Handles the popup menu for one item type in TypeManagerFragment, with the type and its list
 * position fixed at construction. createcopy duplicates the type and its fields in the database
 * and refreshes the list. delete asks for confirmation through ConfirmDialogFragment.
 * viewuseditems lists every item that uses the type, together with its category, in a
 * ChoiceDialogFragment. Each of these three returns true, and any other menu id returns false.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ConfirmDialogFragment;
import com.briderio.pifile.R;
import kotlin.jvm.internal.Intrinsics;
import m3.AppUtils;
import kotlin.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class TypeMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final TypeManagerFragment fragment;
    public final ItemType type;
    public final int position;

    public TypeMenuClickListener(TypeManagerFragment typeManagerFragment, ItemType itemType, int position) {
        this.fragment = typeManagerFragment;
        this.type = itemType;
        this.position = position;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        TypeManagerFragment fragment = this.fragment;
        ItemType itemType = this.type;
        int itemId = menuItem.getItemId();
        boolean handled = false;
        int position = this.position;
        if (itemId != R.id.createcopy) {
            if (itemId != R.id.delete) {
                if (itemId != R.id.viewuseditems) {
                    // Unknown ids are left unconsumed so that other handlers may treat them.
                    return handled;
                }
                ChoiceDialogFragment choiceDialogFragment = new ChoiceDialogFragment();
                Pair[] pairs = new Pair[2];
                pairs[0] = new Pair<>("Title", itemType.name);
                ItemDatabase itemDb = fragment.getViewModel().repository.getDb();
                Context context = fragment.requireContext();
                long typeId = itemType.typeId;
                ArrayList list = new ArrayList<>();
                SQLiteDatabase database = itemDb.database;
                Intrinsics.checkNotNull(database);
                // The query returns item and category names as blobs, and each one is decrypted
                // through textCodec before it is formatted into the typeusedon string.
                Cursor cursor = database.rawQuery("SELECT Items.Name, Categories.Name AS Category FROM Items INNER JOIN Categories ON Categories.CategoryID = Items.CategoryID WHERE Items.TypeID = ?",
                        new String[]{String.valueOf(typeId)});
                try {
                    // With no matching rows the list stays empty, and the dialog still opens with
                    // an empty Items list.
                    if (cursor.moveToFirst()) {
                        do {
                            Object[] names = new Object[2];
                            byte[] itemName = cursor.getBlob(0);
                            names[0] = fragment.getViewModel().repository.textCodec.decrypt(itemName);
                            byte[] categoryName = cursor.getBlob(1);
                            names[1] = fragment.getViewModel().repository.textCodec.decrypt(categoryName);
                            list.add(context.getString(R.string.typeusedon, names));
                        } while (cursor.moveToNext());
                    }
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        AppUtils.closeFinally(cursor, e);
                    }
                }
                AppUtils.closeFinally(cursor, null);
                pairs[1] = new Pair<>("Items", list);
                choiceDialogFragment.setArguments(AppUtils.bundleOf(pairs));
                choiceDialogFragment.show(fragment.getParentFragmentManager(), "viewused");
            } else {
                // TypeID and Position travel in the bundle, so the handler of the ManageDeleteType
                // answer knows which type and row were meant; the delete itself is not done here.
                Bundle bundle = new Bundle();
                bundle.putString("QuestionKey", "ManageDeleteType");
                bundle.putString("Message", fragment.getString(R.string.askdeltype, itemType.name));
                bundle.putString("PosBtnText", fragment.getString(R.string.del));
                bundle.putString("NegBtnText", fragment.getString(android.R.string.cancel));
                bundle.putLong("TypeID", (long) itemType.typeId);
                bundle.putInt("Position", position);
                ConfirmDialogFragment.ConfirmDialogFactory.show(fragment.getParentFragmentManager(), bundle);
            }
        } else {
            // The new name is the original name plus the localized acopy word in parentheses; for
            // example, Login becomes Login (copy) when acopy reads copy.
            String format = String.format("%s (%s)", Arrays.copyOf(new Object[]{itemType.name, fragment.getString(R.string.acopy)}, 2));
            // The copy starts with the original typeId and a copy of each TypeField, so
            // loadTypeFields below runs against the original type's id.
            ItemType copy = new ItemType();
            copy.typeId = itemType.typeId;
            copy.name = itemType.name;
            Iterator iterator = itemType.fields.iterator();
            while (iterator.hasNext()) {
                TypeField typeField = (TypeField) iterator.next();
                copy.fields.add(new TypeField(typeField.fieldType, typeField.fieldOrder, typeField.fieldId, typeField.fieldName));
            }
            fragment.getViewModel().repository.getDb().loadTypeFields(copy, fragment.getViewModel().repository.textCodec);
            copy.name = format;
            ItemDatabase db = fragment.getViewModel().repository.getDb();
            byte[] nameBytes = fragment.getViewModel().repository.encodeText(copy.name);
            Intrinsics.checkNotNull(nameBytes);
            // insertType returns the new row id, which replaces the borrowed typeId before any
            // field is written.
            copy.typeId = db.insertType(nameBytes);
            Iterator copyIterator = copy.fields.iterator();
            while (copyIterator.hasNext()) {
                TypeField copiedField = (TypeField) copyIterator.next();
                ItemDatabase fieldDb = fragment.getViewModel().repository.getDb();
                long copyTypeId = (long) copy.typeId;
                byte[] fieldNameBytes = fragment.getViewModel().repository.encodeText(copiedField.fieldName);
                Intrinsics.checkNotNull(fieldNameBytes);
                // Each field is added again under the new type with its name encoded again, and
                // the returned id replaces the original fieldId in the copy.
                copiedField.fieldId = fieldDb.addTypeField(copyTypeId, fieldNameBytes, copiedField.fieldType, copiedField.fieldOrder);
            }
            // The list is rebuilt and then scrolled back to the row that was tapped.
            fragment.setupAdapter();
            ((RecyclerView) fragment.findCachedView(R.id.itemlist)).scrollToPosition(position);
        }
        return true;
    }
}
