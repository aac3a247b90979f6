/*
 * Base for dialogs that report back through the fragment result API. Subclasses supply the layout
 * that is inflated as the dialog view, and the result key. When the dialog is dismissed, by any
 * route, resultBundle plus resultCode is posted under that key.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import java.util.LinkedHashMap;

import m3.AppUtils;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseResultDialog extends DialogFragment {
    public int resultCode;
    public final LinkedHashMap cache = new LinkedHashMap();
    /**
     * Subclasses fill this before dismissal. It is sent as is, with ResultCode added on top.
     */
    public Bundle resultBundle = new Bundle();

    public abstract int getLayoutId();

    public abstract String getResultKey();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(this.getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    public void clearCache() {
        this.cache.clear();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onDismiss(dialog);
        String key = this.getResultKey();
        Bundle result = this.resultBundle;
        // resultCode starts at 0, so a dialog that closes without setting it reports 0.
        result.putInt("ResultCode", this.resultCode);
        AppUtils.setFragmentResult(this, key, result);
    }
}
