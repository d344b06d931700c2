/*
 * Checks the password when its field loses focus, using the owning fragment's validator, and shows
 * a bad-password error or clears it.
 */
package app.registration.ui;

import android.view.View;

import com.cloudphone.xwebphone.R;

import unique.packagename.registration.signup.data.RegistrationParameters;

public class PasswordFocusListener implements View.OnFocusChangeListener {
    public final SignUpByUsernameFragment owner;

    public PasswordFocusListener(SignUpByUsernameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {

            RegistrationParameters parameters = SignUpByUsernameFragment.buildParameters(owner, false);

            // Validation is done by the fragment, so the accepted characters are decided there and
            // not in this listener.
            if (!owner.isPasswordValid(parameters.password, false)) { //errornous password characters

                owner.passwordInput.setError(owner.getString(R.string.registration_password_bad));
            } else {
                // Passing null clears an error left from an earlier failed check.
                owner.passwordInput.setError(null);
            }

        }
    }

}
