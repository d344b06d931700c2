/*
 * Supplies ValidatingTextWatcher's hooks for the set-email dialog: the edited field, the email
 * check, and what to do with the dialog on each outcome. Invalid text shows an error and disables
 * the OK button; valid text clears the error and re-enables OK.
 */
package app.profile.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import com.cloudphone.xwebphone.R;

import unique.packagename.service.cloud.MyFirebaseMessagingService;

import app.util3.ValidatingTextWatcher;

public class EmailInputValidator extends ValidatingTextWatcher {

    public final SetEmailDialog dialog;

    public EmailInputValidator(SetEmailDialog dialog, Context ctx) {
        super(ctx);
        this.dialog = dialog;
    }

    @Override
    public EditText getEditText() {
        return dialog.input;
    }

    @Override
    public boolean isValid(String value) {
        // The whole format check is delegated to MessagingUtils.isValidEmail; this class adds no
        // rules of its own.
        return MyFirebaseMessagingService.MessagingUtils.isValidEmail(value);
    }

    @Override
    public void onInvalid() {
        dialog.inputLayout.setErrorEnabled(true);
        dialog.inputLayout.setError(dialog.activity.getString(R.string.my_profile_set_email_error));
        // While the input is invalid, OK stays disabled, so the dialog cannot be confirmed until
        // the text passes again.
        dialog.okButton.setEnabled(false);
    }

    @Override
    public void onValid() {
        dialog.inputLayout.setError(null);
        dialog.inputLayout.setErrorEnabled(false);
        dialog.okButton.setEnabled(true);
    }

    @Override
    public int getValidColor() {
        // Colour reported for the valid state; how it is applied is left to the base class.
        return Color.BLACK;
    }
}
