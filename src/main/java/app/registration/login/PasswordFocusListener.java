/*
 * Reacts to focus changes on the password field. Any change while the step controller is on step 3
 * switches it back to step 1, and losing focus validates the password.
 */
package app.registration.login;

import android.view.View;

import com.cloudphone.xwebphone.R;

import unique.packagename.registration.id.RegistrationFragment;
import unique.packagename.registration.signup.data.RegistrationParameters;

public class PasswordFocusListener implements View.OnFocusChangeListener {
	public final RegistrationFragment fragment;

	public PasswordFocusListener(RegistrationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Change layout to standard
		if (fragment.stepController.step == 3){
			// Runs on both gaining and losing focus; the listener is told index 2 after the step
			// is set to 1.
			fragment.stepController.setStep(1);
			fragment.registrationListener.onIndexChanged(2);
		}

		if (!hasFocus) {
			RegistrationParameters par = RegistrationFragment.buildParameters(fragment, false);
			// checkPassword is called with false as its second argument, and a failed check shows
			// the bad-password error.
			if (!fragment.checkPassword(par.password, false)){
				fragment.passwordField.setError(fragment.getString(R.string.registration_password_bad));
			} else {
				fragment.passwordField.setError(null);
			}
		}
	}
}
