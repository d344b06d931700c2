/*
 * On losing focus, rebuilds the sign-up parameters from the owning fragment and either shows a
 * "passwords do not match" error on the confirm-password field or clears it.
 */
package app.registration.ui;

import android.view.View;

import com.cloudphone.xwebphone.R;

import unique.packagename.registration.signup.data.RegistrationParameters;

public class ConfirmPasswordFocusListener implements View.OnFocusChangeListener {
    public final SignUpByUsernameFragment owner;

    public ConfirmPasswordFocusListener(SignUpByUsernameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only focus leaving the field triggers the check; gaining focus is ignored.
        if (!hasFocus) {

            RegistrationParameters parameters = SignUpByUsernameFragment.buildParameters(owner, false);
            if (!parameters.password.equals(parameters.countryCode)) { //entered two passwords does not match

                owner.confirmPasswordInput.setError(owner.getString(R.string.registration_password_not_match));

            } else {
                // Passing null removes any error shown earlier.
                owner.confirmPasswordInput.setError(null);
            }
        }
    }

}
