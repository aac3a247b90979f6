/*
 * Records on the owning edit fragment which field has focus, or -1 once focus leaves a field, then
 * refreshes the fragment's menu icons to match.
 */
package app.ui;

import android.view.View;

import androidx.annotation.NonNull;

public final class FocusListener implements View.OnFocusChangeListener {

	public final ItemEditFragment owner;

	public FocusListener(@NonNull ItemEditFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {

		ItemEditFragment fragment = owner;
		fragment.focusedFieldId = hasFocus ? v.getId() : -1;

		fragment.updateMenuIcons();
	}
}
