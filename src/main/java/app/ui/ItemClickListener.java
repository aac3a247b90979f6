package app.ui;

import android.view.View;
import android.widget.AdapterView;

import m3.AppUtils;
import kotlin.Pair;

//item selected in list
public final class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final IconPickerDialog dialog;

    public ItemClickListener(IconPickerDialog iconPickerDialog) {
        this.dialog = iconPickerDialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        IconPickerDialog iconPickerDialog = this.dialog;
        // Position i in the list picks an icon id, which is then looked up in the stored order.
        int iconId = AppUtils.iconIds[i];
        int[] iconOrder = AppUtils.iconIds;
        //position of the clicked icon in the stored icon order, -1 if absent
        int i2 = 0;
        while (true) {
            // Scans the first 146 entries, so iconOrder must hold at least that many.
            if (i2 >= 146) {
                i2 = -1;
                break;
            } else if (iconOrder[i2] == iconId) {
                break;
            } else {
                i2++;
            }
        }
        iconPickerDialog.resultCode = -1;
        Pair[] pairArr = new Pair[1];
        // Returns the index within iconOrder rather than the icon id; -1 when the id is not found.
        pairArr[0] = new Pair("Selection", Integer.valueOf(i2));
        iconPickerDialog.resultBundle = AppUtils.bundleOf(pairArr);
        iconPickerDialog.notifyResult(false, false);
    }
}
