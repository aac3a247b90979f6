package app.ui;

import android.os.BaseBundle;
import android.os.Bundle;

import com.briderio.pifile.MainFragment;

import app.util.AppUtils;

/**
 * Handles the confirm result for deleting MainFragment.editItem.
 */
public final class ConfirmResultHandler extends e3.g_2 implements d3.p_2 {
    public final MainFragment mainFragment;

    public ConfirmResultHandler(MainFragment mainFragment) {
        super(2);
        this.mainFragment = mainFragment;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        String key = (String) obj;
        BaseBundle bundle = (Bundle) obj2;
        e3.f_2.d(key, "<anonymous parameter 0>");
        e3.f_2.d(bundle, "data");
        MainFragment mainFragment = this.mainFragment;
        mainFragment.i0();
        // Any nonzero ResultCode deletes. A missing ResultCode reads as 0 and deletes nothing.
        // editItem must be set by this point.
        if (bundle.getInt("ResultCode") != 0) {
            DataViewModel viewModel = mainFragment.getViewModel();
            Attachment attachment = mainFragment.editItem;
            e3.f_2.b(attachment);
            viewModel.getClass();
            AppUtils.launch(AppUtils.viewModelScope(viewModel), new DeleteItemCoroutine(viewModel, attachment, null));
        }
        return v2.e_2.a;
    }
}
