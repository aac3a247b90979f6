/*
 * Dialog listing months as MM/yyyy, from the current month up to December four years on, with a
 * cancel button. Tapping an entry hands the month strings and the dialog to DialogClickListener.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class MonthPickerDialogFragment extends androidx.fragment.app.DialogFragment {
    public final LinkedHashMap viewCache;

    public void onDestroyView() {
        super.onDestroyView();
        this.viewCache.clear();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.requireContext());
        Calendar calendar = Calendar.getInstance();
        // Pinning the day to 1 makes every generated date the first of its month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar.MONTH is zero-based. In March (2) the list gets 12 - 2 + 48 = 58 entries, from
        // this March to December four years later.
        int month = calendar.get(Calendar.MONTH);
        // rest of the current year plus four more years
        int itemCount = 12 - month + 12 * 4;
        // Locale.US keeps the digits ASCII whatever the device locale. The quoted slash is a
        // literal.
        DateFormat dateFormat = new SimpleDateFormat("MM'/'yyyy", Locale.US);
        String[] displayMonths = new String[itemCount];
        int i = 0;

        for(int limit = itemCount; i < limit; ++i) {
            String str  = dateFormat.format(calendar.getTime());
            // Each date is formatted before the calendar advances, so entry 0 is the current
            // month.
            calendar.add(Calendar.MONTH, 1);
            displayMonths[i] = str;
        }

       DialogClickListener itemListener = new DialogClickListener(0, this, displayMonths);
       builder.setItems(displayMonths, itemListener);
       // Option 0 makes the cancel button call dialog.cancel.
       builder.setNegativeButton(android.R.string.cancel, new CancelButtonListener(0));

       return builder.create();
    }

    public MonthPickerDialogFragment() {
        this.viewCache = new LinkedHashMap();
    }
}
