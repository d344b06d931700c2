/*
 * Makes the keyboard's Next action in the login field submit the form, but only in
 * CONTROL_GROUP_MODE3, where the password row is hidden.
 */
package app.registration.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class EmailEditorActionListener implements TextView.OnEditorActionListener {

    private final RegistrationLoginFragment fragment;

    public EmailEditorActionListener(RegistrationLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (fragment.state.mode == RegistrationLoginFragment.LoginState.CONTROL_GROUP_MODE3) {
                fragment.loginButton.performClick();
                return true;
            }
        }

        // Returning false leaves the action unconsumed, so the default Next handling, such as
        // moving focus, still runs.
        return false;
    }
}
