/*
 * Renames one field of TypeEditFragment from a text-entry result, then marks the fragment modified
 * and redraws its list.
 */
package app.ui;

import android.os.Bundle;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class LineTextResultHandler extends Lambda implements Function2 {
    public final TypeEditFragment owner;

    @Override
    public final Object invoke(Object key, Object result) {
        Bundle data = (Bundle) result;
        String text = data.getString("LineText");
        // Null or blank text, such as three spaces, leaves the name unchanged, and no ResultCode
        // is checked here. Position -1, also the value when absent, is ignored; other values must
        // be in range of fieldData.
        if (text != null && !StringsKt.isBlank(text)) {
            int index = data.getInt("Position", -1);
            if (index != -1) {
                TypeEditFragment owner = this.owner;
                owner.fieldData.get(index).fieldName = text;
                owner.modified = true;
                owner.adapter.notifyDataSetChanged();
            }
        }
        return Unit.INSTANCE;
    }

    public LineTextResultHandler(TypeEditFragment owner) {
        super(2);
        this.owner = owner;
    }
}
