/*
 * On losing focus the password field is validated, and an empty value gets the can't-leave error.
 * On gaining focus the form switches to CONTROL_GROUP_MODE2.
 */
package app.registration.login;

import android.view.View;

public class PasswordFocusChangeListener implements View.OnFocusChangeListener {

    private final RegistrationLoginFragment fragment;

    public PasswordFocusChangeListener(RegistrationLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            fragment.validatePasswordField();
        }

        if (view.hasFocus()) {
            fragment.state.setMode(RegistrationLoginFragment.LoginState.CONTROL_GROUP_MODE2);
        }
    }
}
