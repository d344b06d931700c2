/*
 * Makes the Send, Done or Go keyboard action in the password field submit the form by clicking the
 * login button and consuming the action.
 */
package app.registration.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class PasswordEditorActionListener implements TextView.OnEditorActionListener {

    private final RegistrationLoginFragment fragment;

    public PasswordEditorActionListener(RegistrationLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO) {
            fragment.loginButton.performClick();
            return true;
        } else {
            // Other actions stay unconsumed so their default handling still runs.
            return false;
        }
    }
}
