/*
 * Validates the email field when it loses focus, using MessagingUtils.isValidEmail on the
 * parameters rebuilt from the fragment.
 */
package app.registration.login;

import android.view.View;

import com.cloudphone.xwebphone.R;

import unique.packagename.registration.id.RegistrationFragment;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class EmailFocusListener implements View.OnFocusChangeListener {
	public final RegistrationFragment fragment;

	public EmailFocusListener(RegistrationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			RegistrationParameters par = RegistrationFragment.buildParameters(fragment, false);
			// The address checked is par.displayName, so buildParameters must place the email text
			// there. A failing check sets the invalid-email error; a passing one clears any
			// earlier error.
			if (!MyFirebaseMessagingService.MessagingUtils.isValidEmail(par.displayName)) {
				fragment.emailField.setError(fragment.getString(R.string.registration_invalid_email));
			} else {
				fragment.emailField.setError(null);
			}
		}
	}
}
