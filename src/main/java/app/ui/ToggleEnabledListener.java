/*
 * Check-box listener that enables its EditText while the box is checked and disables it when
 * unchecked, so the field follows the box.
 */
package app.ui;

import android.widget.CompoundButton;
import android.widget.EditText;

public final class ToggleEnabledListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    public final EditText editText;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        editText.setEnabled(isChecked);
    }

    public ToggleEnabledListener(EditText editText) {
        this.editText = editText;
    }
}
