/*
 * Makes the keyboard's Next action press the register button, so submitting the number from the
 * keyboard goes through the same click handler.
 */
package app.registration.changenumber;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import unique.packagename.registration.number.RegistrationFragment;

public class NextActionListener implements TextView.OnEditorActionListener {
    public final RegistrationFragment fragment;

    public NextActionListener(RegistrationFragment registrationFragment) {
        this.fragment = registrationFragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the action; any other action returns false and gets default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            fragment.registerButton.performClick();
            return true;
        }
        return false;
    }
}
