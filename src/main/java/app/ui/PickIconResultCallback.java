/*
 * Applies an icon chosen in the picker to CategoryEditFragment. The returned selection becomes
 * defImageId, and the default-image button shows the drawable at that index of AppUtils.iconIds.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;

import m3.AppUtils;

import com.briderio.pifile.R;

public final class PickIconResultCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public final CategoryEditFragment fragment;

    public PickIconResultCallback(CategoryEditFragment fragment) {
        super(2);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Bundle bundle = (Bundle) obj2;
        // Only RESULT_OK applies the pick; any other code keeps the current icon.
        if (bundle.getInt("ResultCode") == Activity.RESULT_OK) {
            // Selection reads as 0 when absent; it is an index into iconIds, not a resource id.
            int i = bundle.getInt("Selection");
            // defImageId is stored before the button is updated, so the button reads the new
            // index.
            this.fragment.defImageId = i;
            ((ImageButton) this.fragment.findCachedView(R.id.defimgbtn)).setImageResource(AppUtils.iconIds[this.fragment.defImageId]);
        }

        return kotlin.Unit.INSTANCE;
    }
}
