/*
 * Makes the keyboard's send, done or go action press the fragment's next button, so submitting
 * from the keyboard follows the same path as a tap.
 */
package app.registration.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import unique.packagename.registration.id.RegistrationFragment;

public class EditorActionListener implements TextView.OnEditorActionListener {
	public final RegistrationFragment fragment;

	public EditorActionListener(RegistrationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEND ||
			actionId == EditorInfo.IME_ACTION_DONE ||
			actionId == EditorInfo.IME_ACTION_GO) {
			fragment.nextButton.performClick();
			return true;
		}
		// Other actions return false so the default editor handling still runs.
		return false;
	}
}
