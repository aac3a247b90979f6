/*
 * Applies a picked icon to CategoryEditFragment: on an OK result it stores the selection index and
 * shows the matching icon on the image button.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;

import com.briderio.pifile.R;

import m3.AppUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ImageSelectionHandler extends Lambda implements Function2 {
    public final CategoryEditFragment owner;

    @Override
    public final Object invoke(Object key, Object result) {
        Bundle data = (Bundle) result;
        // Only RESULT_OK counts; a cancel or a missing ResultCode (read as 0) keeps the current
        // icon. Selection must be a valid index into AppUtils.iconIds.
        if (data.getInt("ResultCode") == Activity.RESULT_OK) {
            owner.imageId = data.getInt("Selection");
            ((ImageButton) owner.findCachedView(R.id.imgbtn)).setImageResource(AppUtils.iconIds[owner.imageId]);
        }
        return Unit.INSTANCE;
    }

    public ImageSelectionHandler(CategoryEditFragment owner) {
        super(2);
        this.owner = owner;
    }
}
