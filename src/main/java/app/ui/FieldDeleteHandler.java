/*
 * Handles the answer to a field deletion request on TypeEditFragment. A nonzero ResultCode removes
 * the field at Index from fieldData, refreshes the adapter and sets modified and typeSaved. It
 * also shows the newfield menu item only while fewer than 10 fields remain.
 */
package app.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.Toolbar;

import com.briderio.pifile.R;

import java.util.ArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FieldDeleteHandler extends Lambda implements Function2 {
    public final TypeEditFragment fragment;

    public FieldDeleteHandler(TypeEditFragment typeEditFragment) {
        super(2);
        this.fragment = typeEditFragment;
    }

    @Override
    public final Object invoke(Object requestKey, Object result) {
        String key = (String) requestKey;
        Bundle data = (Bundle) result;
        Intrinsics.checkNotNullParameter(key, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(data, "data");
        if (data.getInt("ResultCode") != 0) {
            TypeEditFragment typeEditFragment = this.fragment;
            ArrayList<TypeField> fields = typeEditFragment.fieldData;
            if (fields == null) {
                Intrinsics.throwUninitializedPropertyAccessException("fieldData");
                throw null;
            }
            // Index defaults to 0 and must be in range, or this throws IndexOutOfBoundsException.
            // Removal is by value through equals, so if fields 0 and 2 are equal and Index is 2,
            // the element at 0 is the one removed.
            fields.remove(fields.get(data.getInt("Index", 0)));
            BaseAdapter adapter = typeEditFragment.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                typeEditFragment.modified = true;
                typeEditFragment.typeSaved = true;
                MenuItem newFieldItem = ((Toolbar) typeEditFragment.findCachedView(R.id.toolbar)).getMenu().findItem(R.id.newfield);
                if (newFieldItem != null) {
                    ArrayList<TypeField> currentFields = typeEditFragment.fieldData;
                    if (currentFields != null) {
                        // Deleting one of 10 fields leaves 9, so the add-field item shows again.
                        newFieldItem.setVisible(currentFields.size() < 10);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("fieldData");
                        throw null;
                    }
                }
            } else {
                // The field has already been removed when this throws.
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }
}
