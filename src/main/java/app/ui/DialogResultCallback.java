/*
 * Handles a confirmation result for TypeEditFragment. On -1 it saves the changes and dismisses the
 * fragment with resultCode -1. On any other code it dismisses the fragment with resultCode 0 and
 * does not save.
 */
package app.ui;

import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DialogResultCallback extends Lambda implements Function2 {
    public final TypeEditFragment target;

    public DialogResultCallback(TypeEditFragment fragment) {
        super(2);
        this.target = fragment;
    }

    @Override
    public final Object invoke(Object requestKey, Object result) {
        String key = (String) requestKey;
        Bundle data = (Bundle) result;
        Intrinsics.checkNotNullParameter(key, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(data, "data");
        int resultCode = data.getInt("ResultCode");
        if (resultCode == -1) {
            // Saving runs before resultCode is set and before the fragment is dismissed.
            this.target.saveChanges();
            this.target.resultCode = -1;
            this.target.dismiss();
        } else {
            // Any code other than -1, including 0, counts as not saved.
            this.target.resultCode = 0;
            this.target.dismiss();
        }
        return Unit.INSTANCE;
    }
}
