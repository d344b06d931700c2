/*
 * Handles focus changes on the login field. As in the password listener, step 3 is reset to step
 * 1, and losing focus validates the username.
 */
package app.registration.login;

import android.view.View;

import com.cloudphone.xwebphone.R;

import unique.packagename.registration.id.RegistrationFragment;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class UsernameFocusListener implements View.OnFocusChangeListener {
	public final RegistrationFragment fragment;

	public UsernameFocusListener(RegistrationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Change layout to standard
		if (fragment.stepController.step == 3) {
			// Happens on both gaining and losing focus.
			fragment.stepController.setStep(1);
			fragment.registrationListener.onIndexChanged(2);
		}

		if (!hasFocus) {
			RegistrationParameters par = RegistrationFragment.buildParameters(fragment, false);
			// validateUsername returns a string resource id. set_username_msg_username_correct
			// means valid; any other id is passed to getErrorString to produce the error text.
			int res = MyFirebaseMessagingService.MessagingUtils.validateUsername(par.username);
			if (res != R.string.set_username_msg_username_correct) {
				String errorMsg = fragment.getErrorString(res);
				fragment.userLoginField.setError(errorMsg);
			} else {
				fragment.userLoginField.setError(null);
			}
		}
	}
}
