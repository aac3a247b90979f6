package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import e3.Intrinsics;

public final class MonthPickerDialogFragment extends androidx.fragment.app.n_2 {
    public static final int NO_RESULT = 0;
    public final LinkedHashMap viewCache;

    public void onDestroyView() {
        super.onDestroyView();
        this.viewCache.clear();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        c2.b_2 builder = new c2.b_2(this.Z());
        Calendar _cal = Calendar.getInstance();
        // Starting on day 1 keeps every step on day 1, so the month sequence never depends on
        // month length.
        _cal.set(Calendar.DAY_OF_MONTH, 1);
        int month = _cal.get(Calendar.MONTH);
        // rest of the current year plus four more years
        int itemCount = 12 - month + 12 * 4;
        // Locale.US keeps the digits and separator the same whatever the device locale is.
        DateFormat dateFormat = (DateFormat)(new SimpleDateFormat("MM'/'yyyy", Locale.US));
        String[] displayMonths = new String[itemCount];
        int i = 0;

        for(int limit = itemCount; i < limit; ++i) {
            String str  = dateFormat.format(_cal.getTime());
            _cal.add(Calendar.MONTH, 1);
            Intrinsics.c(str, "str");
            displayMonths[i] = str;
        }

       CharSequence[] items = (CharSequence[]) displayMonths;
       DialogClickListener itemListener = new DialogClickListener(0, this, displayMonths);
       AlertController.b_2 params = builder.a;
       params.o = items;
       params.q = itemListener;
       builder.j(new DialogClickListener2(0));

       return builder.a();
    }

    public MonthPickerDialogFragment() {
        this.viewCache = new LinkedHashMap();
    }
}
