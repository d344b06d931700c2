/*
 * Gives live feedback on the confirm-password field. On every text change it shows a
 * minimum-length error carrying the current character count while the text is under six
 * characters, and it clears the error once the text reaches six.
 */
package app.profile.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import com.cloudphone.xwebphone.R;

public class ConfirmPasswordLengthWatcher implements TextWatcher {

    public final PasswordDialog dialog;

    public ConfirmPasswordLengthWatcher(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: typing the fourth character formats dialog_pass_min_length with "4"; at six
        // characters both the error text and its error state are removed.
        if(s.length() >= 0 && s.length() < 6) {
            String error = dialog.activity.getString(R.string.dialog_pass_min_length, String.valueOf(s.length()));
            dialog.confirmLayout.setError(error);
            dialog.confirmLayout.setErrorEnabled(true);
        } else {
            dialog.confirmLayout.setError(null);
            dialog.confirmLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
