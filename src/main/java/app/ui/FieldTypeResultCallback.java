package app.ui;

import android.os.Bundle;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Applies a field-type pick to one entry of fieldData and redraws the list.
 */
public final class FieldTypeResultCallback extends e3.g_2 implements d3.p_2 {
    public final TypeEditFragment target;

    public FieldTypeResultCallback(TypeEditFragment typeEditFragment) {
        super(2);
        this.target = typeEditFragment;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        String str = (String) obj;
        Bundle bundle = (Bundle) obj2;
        e3.f_2.d(str, "<anonymous parameter 0>");
        e3.f_2.d(bundle, "data");
        if (bundle.getInt("ResultCode") != 0) {
            ArrayList<FieldEntry> arrayList = this.target.fieldData;
            if (arrayList == null) {
                e3.f_2.g("fieldData");
                throw null;
            }
            // "Index" defaults to 0, so a result without it changes the first field; an index
            // outside fieldData throws. "FieldType" defaults to 0.
            arrayList.get(bundle.getInt("Index", 0)).fieldType = bundle.getInt("FieldType", 0);
            BaseAdapter baseAdapter = this.target.adapter;
            if (baseAdapter == null) {
                e3.f_2.g("adapter");
                throw null;
            }
            baseAdapter.notifyDataSetChanged();
            // modified is set on any nonzero result, even when the chosen type equals the old one.
            this.target.modified = true;
        }

        return v2.e_2.a;
    }
}
