/*
 * Gives live feedback on the new-password field. While the text is under six characters,
 * passwordLayout shows a minimum-length error with the current count; at six or more, the error is
 * cleared.
 */
package app.profile.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import com.cloudphone.xwebphone.R;

public class PasswordLengthWatcher implements TextWatcher {

    public final PasswordDialog dialog;

    public PasswordLengthWatcher(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: "abc" gives the message formatted with "3"; typing three more characters
        // removes the error and its error state.
        if(s.length() >= 0 && s.length() < 6) {
            String error = dialog.activity.getString(R.string.dialog_pass_min_length, String.valueOf(s.length()));
            dialog.passwordLayout.setError(error);
            dialog.passwordLayout.setErrorEnabled(true);
        } else {
            dialog.passwordLayout.setError(null);
            dialog.passwordLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
