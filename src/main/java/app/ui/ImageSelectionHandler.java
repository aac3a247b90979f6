package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;

import com.briderio.pifile.R;

import m3.AppUtils;

public final class ImageSelectionHandler extends e3.g_2 implements d3.p_2 {
    public final CategoryEditFragment owner;

    @Override
    public final Object c(Object key, Object result) {
        Bundle data = (Bundle) result;
        if (data.getInt("ResultCode") == Activity.RESULT_OK) {
            owner.imageId = data.getInt("Selection");
            ((ImageButton) owner.findCachedView(R.id.imgbtn)).setImageResource(AppUtils.CATE_IMAGE[owner.imageId]);
        }
        return v2.e_2.a;
    }

    public ImageSelectionHandler(CategoryEditFragment owner) {
        super(2);
        this.owner = owner;
    }
}
