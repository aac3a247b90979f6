package app.ui;

import android.os.Bundle;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Applies a field-type pick to one entry of fieldData and redraws the list.
 */
public final class FieldTypeResultCallback extends Lambda implements Function2 {
    public final TypeEditFragment target;

    public FieldTypeResultCallback(TypeEditFragment typeEditFragment) {
        super(2);
        this.target = typeEditFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String str = (String) obj;
        Bundle bundle = (Bundle) obj2;
        Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(bundle, "data");
        if (bundle.getInt("ResultCode") != 0) {
            ArrayList<TypeField> arrayList = this.target.fieldData;
            if (arrayList == null) {
                Intrinsics.throwUninitializedPropertyAccessException("fieldData");
                throw null;
            }
            // "Index" defaults to 0, so a result without it changes the first field; an index
            // outside fieldData throws. "FieldType" defaults to 0.
            arrayList.get(bundle.getInt("Index", 0)).fieldType = bundle.getInt("FieldType", 0);
            BaseAdapter baseAdapter = this.target.adapter;
            if (baseAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            baseAdapter.notifyDataSetChanged();
            // modified is set on any nonzero result, even when the chosen type equals the old one.
            this.target.modified = true;
        }

        return Unit.INSTANCE;
    }
}
