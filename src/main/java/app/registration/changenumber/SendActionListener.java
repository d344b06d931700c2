/*
 * Makes the keyboard's Go action press the send-code button, reusing its click handler for code
 * submission.
 */
package app.registration.changenumber;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import unique.packagename.registration.number.RegistrationFragment;

public class SendActionListener implements TextView.OnEditorActionListener {
    public final RegistrationFragment fragment;

    public SendActionListener(RegistrationFragment registrationFragment) {
        this.fragment = registrationFragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Go is consumed; other actions return false so the editor keeps its default
        // behaviour.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            fragment.sendCodeButton.performClick();
            return true;
        }
        return false;
    }
}
