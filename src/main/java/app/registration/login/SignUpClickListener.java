/*
 * Handles the sign-up button: it hides the keyboard, builds the registration parameters with true
 * as the second argument, and starts an IdRegistrationThread when skipVerification is set.
 */
package app.registration.login;

import android.view.View;

import unique.packagename.registration.id.RegistrationFragment;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import app.registration.handler.IdRegistrationThread;

public class SignUpClickListener implements View.OnClickListener {
	public final RegistrationFragment fragment;

	public SignUpClickListener(RegistrationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.hideKeyboard();
		RegistrationParameters par = RegistrationFragment.buildParameters(fragment, true);
		// When skipVerification is false no thread starts here. The thread gets a newly
		// constructed RegistrationNumber.
		if (par.skipVerification)
			new IdRegistrationThread(fragment.registrationPresenter, par, new RegistrationNumber()).start();
	}
}
