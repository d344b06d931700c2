/*
 * Validates the set-password form when OK is pressed. A password that is too short shows the
 * requirement message; matching entries start a NewPasswordThread and close the dialog; anything
 * else shows the mismatch error.
 */
package app.profile.ui.dialog;

import android.view.View;

import com.cloudphone.xwebphone.R;

import app.profile.NewPasswordThread;

import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class SetPasswordClickListener implements View.OnClickListener {

    public final PasswordDialog dialog;

    public SetPasswordClickListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String pass = dialog.passwordInput.getText().toString();
        String confirm = dialog.confirmInput.getText().toString();

        // Length is checked before matching, so "123" typed in both fields reports the
        // requirement, not success; every error goes on the confirm layout.
        if (!MyFirebaseMessagingService.MessagingUtils.hasMinimumLength(pass)) {
            dialog.confirmLayout.setError(PasswordDialog.getPasswordRequirementMessage(dialog));
        } else if (PasswordDialog.doPasswordsMatch(dialog, pass, confirm)) {
            // The request runs on its own thread, and the dialog closes without waiting for the
            // result.
            new NewPasswordThread(dialog.repository, pass).start();
            dialog.dismiss();
        } else {
            dialog.confirmLayout.setError(dialog.activity.getString(R.string.passwords_mismatch));
        }
    }
}
