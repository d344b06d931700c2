/*
 * Gives live feedback on the old-password field. Each text change under six characters puts a
 * minimum-length error with the current count on oldPasswordLayout, and reaching six characters
 * clears it.
 */
package app.profile.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import com.cloudphone.xwebphone.R;

public class OldPasswordLengthWatcher implements TextWatcher {

    public final PasswordDialog dialog;

    public OldPasswordLengthWatcher(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: after two characters the message is formatted with "2"; deleting back to zero
        // still shows it, with "0".
        if(s.length() >= 0 && s.length() < 6) {
            String error = dialog.activity.getString(R.string.dialog_pass_min_length, String.valueOf(s.length()));
            dialog.oldPasswordLayout.setError(error);
            dialog.oldPasswordLayout.setErrorEnabled(true);
        } else {
            dialog.oldPasswordLayout.setError(null);
            dialog.oldPasswordLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
