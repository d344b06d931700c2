/*
 * Validates the change-password form when OK is pressed. Only when every check passes does it
 * start a PasswordChangeThread with the old and new passwords and close the dialog. The checks run
 * in a fixed order and stop at the first failure. Every error message goes on the confirm field's
 * layout, whichever field is at fault.
 */
package app.profile.ui.dialog;

import android.view.View;

import com.cloudphone.xwebphone.R;

import app.profile.PasswordChangeThread;

import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class ChangePasswordClickListener implements View.OnClickListener{

    public final PasswordDialog dialog;

    public ChangePasswordClickListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String oldPass      = dialog.oldPasswordInput.getText().toString();
        String pass         = dialog.passwordInput.getText().toString();
        String confirmPass  = dialog.confirmInput.getText().toString();

        // Order: old password present, new password present, new password long enough,
        // confirmation present, then match. For example, old "abc" with an empty new password
        // reports the blank new password first.
        if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(oldPass)) {
            dialog.confirmLayout.setError(
                dialog.activity.getString(R.string.please_enter_your_old_password)
            );
        } else if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(pass)) {
            dialog.confirmLayout.setError(
                dialog.activity.getString(R.string.new_password_field_cannot_be_blank_)
            );
        } else if (!MyFirebaseMessagingService.MessagingUtils.hasMinimumLength(pass)) {
            dialog.confirmLayout.setError(PasswordDialog.getPasswordRequirementMessage(dialog));
        } else if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(confirmPass)) {
            dialog.confirmLayout.setError(
                dialog.activity.getString(R.string.new_password_field_cannot_be_blank_)
            );
        } else if (PasswordDialog.doPasswordsMatch(dialog, pass, confirmPass)) {
            // The request runs on its own thread, and the dialog is dismissed without waiting for
            // its outcome.
            new PasswordChangeThread(dialog.repository, oldPass, pass).start();
            dialog.dismiss();
        } else {
            dialog.confirmLayout.setError(
                dialog.activity.getString(R.string.new_passwords_mismatch)
            );
        }
    }
}
