/*
 * Handles the result of a confirmation dialog. The floating action button is shown again in every
 * case. A confirmed result starts a coroutine in the view model's scope that deletes the item
 * being edited.
 */
package app.ui;

import android.os.BaseBundle;
import android.os.Bundle;

import com.briderio.pifile.MainFragment;

import m3.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ConfirmResultHandler extends Lambda implements Function2 {
    public final MainFragment mainFragment;

    public ConfirmResultHandler(MainFragment mainFragment) {
        super(2);
        this.mainFragment = mainFragment;
    }

    @Override
    public final Object invoke(Object requestKey, Object result) {
        String key = (String) requestKey;
        BaseBundle bundle = (Bundle) result;
        Intrinsics.checkNotNullParameter(key, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(bundle, "data");
        MainFragment mainFragment = this.mainFragment;
        mainFragment.showFab();
        // A ResultCode of 0, or no ResultCode at all since getInt defaults to 0, means deletion is
        // declined.
        if (bundle.getInt("ResultCode") != 0) {
            DataViewModel viewModel = mainFragment.getViewModel();
            ItemSummary item = mainFragment.editItem;
            // editItem must be set when a confirmation arrives; a null item throws here before any
            // deletion starts.
            Intrinsics.checkNotNull(item);
            AppUtils.launch(AppUtils.getViewModelScope(viewModel), new DeleteItemCoroutine(viewModel, item, null));
        }
        return Unit.INSTANCE;
    }
}
