/*
 * Applies the result of a field edit dialog to TypeEditFragment's field list. A new field is
 * appended or an existing one replaced, then the list view, the modified flag and the new-field
 * menu entry are updated.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.briderio.pifile.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class FieldEditResultHandler extends Lambda implements Function2 {
    public final TypeEditFragment owner;

    @Override
    public final Object invoke(Object key, Object result) {
        Bundle data = (Bundle) result;
        // A missing ResultCode reads as 0, which equals RESULT_CANCELED, so it is ignored like a
        // cancel.
        if (data.getInt("ResultCode") != Activity.RESULT_CANCELED) {
            int index = data.getInt("PosIndex", -1);
            TypeEditFragment owner = this.owner;
            // PosIndex -1, also the value when absent, means a new field; any other value replaces
            // the entry at that index and must be in range. A null Name becomes an empty string.
            if (index == -1) {
                String name = data.getString("Name");
                owner.fieldData.add(
                    new TypeField(
                        data.getInt("EditType", 0),
                        data.getInt("FieldNo", 0),
                        name != null ? name : ""
                    )
                );
            } else {
                String name = data.getString("Name");
                owner.fieldData.set(
                    index,
                    new TypeField(
                        data.getInt("EditType", 0),
                        data.getInt("FieldNo", 0),
                        name != null ? name : ""
                    )
                );
            }
            owner.adapter.notifyDataSetChanged();
            owner.modified = true;
            MenuItem item = ((Toolbar) owner.findCachedView(R.id.toolbar)).getMenu().findItem(R.id.newfield);
            if (item != null) {
                // The new-field entry is hidden at ten fields: after the tenth is added size() is
                // 10, and 10 < 10 is false.
                item.setVisible(owner.fieldData.size() < 10);
            }
        }
        return Unit.INSTANCE;
    }

    public FieldEditResultHandler(TypeEditFragment owner) {
        // super(2) gives the Kotlin lambda its arity of two arguments, the result key and the
        // result Bundle.
        super(2);
        this.owner = owner;
    }
}
