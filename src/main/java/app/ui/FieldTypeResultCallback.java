/*
 * Applies a field-type choice returned to TypeEditFragment. On a non-zero result it writes
 * FieldType into the field at Index in fieldData, redraws the field list and sets modified.
 */
package app.ui;

import android.os.Bundle;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FieldTypeResultCallback extends Lambda implements Function2 {
    public final TypeEditFragment target;

    public FieldTypeResultCallback(TypeEditFragment fragment) {
        super(2);
        this.target = fragment;
    }

    @Override
    public final Object invoke(Object requestKey, Object result) {
        String key = (String) requestKey;
        Bundle data = (Bundle) result;
        Intrinsics.checkNotNullParameter(key, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(data, "data");
        // A zero ResultCode means no choice was made, so fieldData is untouched.
        if (data.getInt("ResultCode") != 0) {
            ArrayList<TypeField> fields = this.target.fieldData;
            if (fields == null) {
                Intrinsics.throwUninitializedPropertyAccessException("fieldData");
                throw null;
            }
            // A missing Index or FieldType reads as 0, so a bundle without Index changes the first
            // field; an Index outside fieldData throws IndexOutOfBoundsException.
            fields.get(data.getInt("Index", 0)).fieldType = data.getInt("FieldType", 0);
            BaseAdapter adapter = this.target.adapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            adapter.notifyDataSetChanged();
            // modified is set only after the new type has been stored and the list redrawn.
            this.target.modified = true;
        }

        return Unit.INSTANCE;
    }
}
