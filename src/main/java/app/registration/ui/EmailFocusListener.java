/*
 * Checks the email field when it loses focus: an invalid address sets an error message on the
 * field, a valid one clears it.
 */
package app.registration.ui;

import android.view.View;

import com.cloudphone.xwebphone.R;

import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class EmailFocusListener implements View.OnFocusChangeListener {
    public final SignUpByUsernameFragment fragment;

    public EmailFocusListener(SignUpByUsernameFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (!hasFocus) {

            // Building without verify avoids the toasts and flag changes of the full check; the
            // displayName field is the value checked as the email address.
            RegistrationParameters params = SignUpByUsernameFragment.buildParameters(fragment, false);
            String email = params.displayName;
            if (!MyFirebaseMessagingService.MessagingUtils.isValidEmail(email)) {
                fragment.emailInput.setError(fragment.getString(R.string.registration_invalid_email));
            } else {
                fragment.emailInput.setError(null);
            }

        }

    }

}
