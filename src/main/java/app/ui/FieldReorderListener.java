/*
 * Applies a drag-and-drop move to TypeEditFragment's field list. The dragged TypeField is removed
 * and reinserted at the drop index. The fragment is then flagged as modified and its adapter
 * redrawn. fieldData and adapter must be initialised before any drop; each read of a null one
 * throws the uninitialised-property exception.
 */
package app.ui;

import android.widget.BaseAdapter;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class FieldReorderListener implements DragSortListView.DropListener {
    public final TypeEditFragment owner;

    @Override
    public final void drop(int from, int to) {
        TypeEditFragment fragment = this.owner;
        ArrayList fields = fragment.fieldData;
        if (fields == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fieldData");
            throw null;
        } else {
            Object element = fields.get(from);
            TypeField temp = (TypeField) element;
            fields = fragment.fieldData;
            if (fields == null) {
                Intrinsics.throwUninitializedPropertyAccessException("fieldData");
                throw null;
            } else {
                // Removal shrinks the list by one, so the drop index is checked against the
                // shortened list.
                fields.remove(temp);
                fields = fragment.fieldData;
                if (fields == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("fieldData");
                    throw null;
                } else if (to >= fields.size()) {
                    fields = fragment.fieldData;
                    if (fields == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fieldData");
                        throw null;
                    }

                    fields.add(temp);
                } else {
                    fields = fragment.fieldData;
                    if (fields == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fieldData");
                        throw null;
                    }

                    // Otherwise the field is inserted at the drop index. For example, moving from
                    // 3 to 0 in 4 fields puts it first and shifts the others down one place.
                    fields.add(to, temp);
                }

                // The modified flag is set before the redraw, and the redraw reads the reordered
                // list.
                fragment.modified = true;
                BaseAdapter listAdapter = fragment.adapter;
                if (listAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                } else {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public FieldReorderListener(TypeEditFragment owner) {
        this.owner = owner;
    }
}
