package app.ui;

import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Applies a dialog result to the type editor. -1 saves and records -1 as resultCode; any other
 * value records 0 without saving.
 */
public final class DialogResultCallback extends Lambda implements Function2 {
    public final TypeEditFragment target;

    public DialogResultCallback(TypeEditFragment typeEditFragment) {
        super(2);
        this.target = typeEditFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String str = (String) obj;
        Bundle bundle = (Bundle) obj2;
        Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(bundle, "data");
        int i = bundle.getInt("ResultCode");
        if (i == -1) {
            int staticInit = TypeEditFragment.STATIC_INIT;
            // saveChanges runs before resultCode is set, so if it throws, resultCode keeps its old
            // value.
            this.target.saveChanges();
            this.target.resultCode = -1;
            this.target.dismiss();
        } else {
            this.target.resultCode = 0;
            this.target.dismiss();
        }
        return Unit.INSTANCE;
    }
}
