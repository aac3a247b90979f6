package app.ui;

import android.os.Bundle;

public final class LineTextResultHandler extends e3.g_2 implements d3.p_2 {
    public final TypeEditFragment owner;

    @Override
    public final Object c(Object key, Object result) {
        Bundle data = (Bundle) result;
        String text = data.getString("LineText");
        if (text != null && !l3.e_2.D0(text)) {
            int index = data.getInt("Position", -1);
            if (index != -1) {
                TypeEditFragment owner = this.owner;
                owner.fieldData.get(index).fieldName = text;
                owner.modified = true;
                owner.adapter.notifyDataSetChanged();
            }
        }
        return v2.e_2.a;
    }

    public LineTextResultHandler(TypeEditFragment owner) {
        super(2);
        this.owner = owner;
    }
}
