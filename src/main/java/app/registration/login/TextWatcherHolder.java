/*
 * Only afterTextChanged acts. After each edit it asks the fragment whether the login is numeric
 * and switches the fragment state's mode to match. The other two callbacks are empty.
 */
package app.registration.login;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the login and password fields: a numeric login shows the number layout (mode 3), any
 * other non-empty login the id-and-password layout (mode 2).
 */
public class TextWatcherHolder implements TextWatcher {

    private final RegistrationLoginFragment fragment;

    public TextWatcherHolder(RegistrationLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int mode = fragment.state.mode;
        if (fragment.isNumericLogin()) {
            // setMode is called only on an actual change, so typing more digits does not call it
            // again.
            if (mode != RegistrationLoginFragment.LoginState.CONTROL_GROUP_MODE3) {
                fragment.state.setMode(RegistrationLoginFragment.LoginState.CONTROL_GROUP_MODE3);
            }
        } else if (mode == RegistrationLoginFragment.LoginState.CONTROL_GROUP_MODE3
                && fragment.emailField.getText().length() > 0) {
            // Leaving mode 3 requires emailField to be non-empty. An empty field, or any mode
            // other than 3, keeps the current mode.
            fragment.state.setMode(RegistrationLoginFragment.LoginState.CONTROL_GROUP_MODE2);
        }
    }
}
