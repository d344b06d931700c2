/*
 * Checks the confirm-password field when it loses focus. It rebuilds the registration parameters
 * from the fragment, then sets or clears an error on passwordConfField.
 */
package app.registration.login;

import android.view.View;

import com.cloudphone.xwebphone.R;

import unique.packagename.registration.id.RegistrationFragment;
import unique.packagename.registration.signup.data.RegistrationParameters;

public class ConfirmPasswordFocusListener implements android.view.View.OnFocusChangeListener {
	public final RegistrationFragment fragment;

	public ConfirmPasswordFocusListener(RegistrationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (!hasFocus) {
			RegistrationParameters par = RegistrationFragment.buildParameters(fragment, false);
			// Compares par.password with par.countryCode. Equal values clear the error; any
			// difference, including case, shows the not-match message.
			if (!par.password.equals(par.countryCode)) {
				fragment.passwordConfField.setError(fragment.getString(R.string.registration_password_not_match));
			} else {
				fragment.passwordConfField.setError(null);
			}
		}
	}
}
