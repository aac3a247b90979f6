package app.ui;

import android.os.Bundle;

/**
 * Applies a dialog result to the type editor. -1 saves and records -1 as resultCode; any other
 * value records 0 without saving.
 */
public final class DialogResultCallback extends e3.g_2 implements d3.p_2 {
    public final TypeEditFragment target;

    public DialogResultCallback(TypeEditFragment typeEditFragment) {
        super(2);
        this.target = typeEditFragment;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        String str = (String) obj;
        Bundle bundle = (Bundle) obj2;
        e3.f_2.d(str, "<anonymous parameter 0>");
        e3.f_2.d(bundle, "data");
        int i = bundle.getInt("ResultCode");
        if (i == -1) {
            int staticInit = TypeEditFragment.STATIC_INIT;
            // saveChanges runs before resultCode is set, so if it throws, resultCode keeps its old
            // value.
            this.target.saveChanges();
            this.target.resultCode = -1;
            this.target.f0(false, false);
        } else {
            this.target.resultCode = 0;
            this.target.f0(false, false);
        }
        return v2.e_2.a;
    }
}
