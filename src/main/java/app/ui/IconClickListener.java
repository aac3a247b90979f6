package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import m3.AppUtils;
import kotlin.Pair;

//item selected in list
public final class IconClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final IconPickerDialog dialog;

    public IconClickListener(IconPickerDialog iconPickerDialog) {
        this.dialog = iconPickerDialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        IconPickerDialog iconPickerDialog = this.dialog;
        // The grid position picks an icon id, which is then looked up in the stored order.
        int iconId = AppUtils.iconIds[position];
        int[] iconOrder = AppUtils.iconIds;
        //position of the clicked icon in the stored icon order, -1 if absent
        int orderIndex = 0;
        while (true) {
            // Scans the first 146 entries, so iconOrder must hold at least that many.
            if (orderIndex >= 146) {
                orderIndex = -1;
                break;
            } else if (iconOrder[orderIndex] == iconId) {
                break;
            } else {
                orderIndex++;
            }
        }
        iconPickerDialog.resultCode = Activity.RESULT_OK;
        Pair[] pairArr = new Pair[1];
        // Returns the index within iconOrder rather than the icon id; -1 when the id is not found.
        pairArr[0] = new Pair("Selection", Integer.valueOf(orderIndex));
        iconPickerDialog.resultBundle = AppUtils.bundleOf(pairArr);
        iconPickerDialog.notifyResult(false, false);
    }
}
