package app.auth;

import android.view.KeyEvent;
import android.view.View;

public final class EnterKeyListener implements View.OnKeyListener {
	public final LoginDialogFragment owner;

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		LoginDialogFragment loginDialogFragment = this.owner;
		// Only react when the Enter key is released
		if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_UP) {
			// Returning false leaves every other key and the key-down to default handling.
			return false;
		}
		loginDialogFragment.verifyPassword();
		// Consuming the release stops it from being handled again.
		return true;
	}

	public EnterKeyListener(LoginDialogFragment loginDialogFragment) {
		this.owner = loginDialogFragment;
	}
}
