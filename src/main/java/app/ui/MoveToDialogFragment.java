package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;
import androidx.fragment.app.DialogFragment;

import com.briderio.pifile.R;

import java.util.LinkedHashMap;

public final class MoveToDialogFragment extends DialogFragment {
    public static final int NO_VALUE;
    public final LinkedHashMap cache;

    static {
        NO_VALUE = 0;
    }

    public MoveToDialogFragment() {
        super();
        this.cache = new LinkedHashMap<>();
    }

    @Override
    public final void J() {
        super.J();
        this.cache.clear();
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // The moveto title is set before the arguments are checked.
        c2.b_2 builder = new c2.b_2(Z());
        builder.o(R.string.moveto);
        String[] stringArray = Y().getStringArray("GroupNames");
        // Without GroupNames the superclass dialog is returned, and this builder with its title is
        // discarded.
        if (stringArray == null) {
            return super.onCreateDialog(bundle);
        }
        // The String[] is cast directly because arrays are covariant, so no copy is made.
        CharSequence[] items = (CharSequence[]) stringArray;
        DialogClickListener listener = new DialogClickListener(2, this, stringArray);
        AlertController.AlertParams params = builder.a;
        params.o = items;
        params.q = listener;
        builder.j(new DialogButtonListener(3));
        return builder.a();
    }
}
