/*
 * Validates the username when its field loses focus. The messaging utilities' validator returns a
 * string resource id: the id for a correct username clears the field's error, and any other id is
 * formatted into the error text shown on the field.
 */
package app.registration.ui;

import android.view.View;

import com.cloudphone.xwebphone.R;

import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class UsernameFocusListener implements View.OnFocusChangeListener {
    public final SignUpByUsernameFragment owner;

    public UsernameFocusListener(SignUpByUsernameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {

            int validationResult = MyFirebaseMessagingService.MessagingUtils.validateUsername(SignUpByUsernameFragment.buildParameters(owner, false).username);
            boolean username_correct = validationResult == R.string.set_username_msg_username_correct;
            if (!username_correct) { //show red error text under input field
                // The returned id itself picks the message, so each kind of failure shows its own
                // wording.
                String errorMessage = owner.getFormattedString(validationResult);
                owner.usernameInput.setError(errorMessage);
            } else {
                owner.usernameInput.setError(null);
            }

        }
    }

}
