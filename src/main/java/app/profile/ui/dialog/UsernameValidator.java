/*
 * Supplies ValidatingTextWatcher's hooks for the username dialog. isValid asks
 * MessagingUtils.validateUsername for a string resource id, treats only
 * set_username_msg_username_correct as valid, and stores the resolved text in errorMessage.
 * onInvalid shows that text and disables OK; onValid clears it and enables OK.
 */
package app.profile.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import com.cloudphone.xwebphone.R;

import unique.packagename.service.cloud.MyFirebaseMessagingService;

import app.util3.ValidatingTextWatcher;

public class UsernameValidator extends ValidatingTextWatcher {

    public final SetUsernameDialog dialog;

    public UsernameValidator(SetUsernameDialog dialog, Context ctx) {
        super(ctx);
        this.dialog = dialog;
    }

    @Override
    public EditText getEditText() {
        return dialog.input;
    }

    @Override
    public boolean isValid(String name) {
        // Empty input is invalid but clears errorMessage, so onInvalid then sets a null error
        // instead of a message.
        if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(name)) {
            errorMessage = null;
            return false;
        }

        int resId = MyFirebaseMessagingService.MessagingUtils.validateUsername(name);
        boolean result = R.string.set_username_msg_username_correct == resId;

        String appName = dialog.activity.getString(org.webrtc.R.string.app_name);
        // The message is resolved even for valid names, with the app name passed as both format
        // arguments.
        errorMessage = dialog.activity.getString(resId, appName, appName);

        return result;
    }

    @Override
    public void onInvalid() {
        dialog.inputLayout.setErrorEnabled(true);
        dialog.inputLayout.setError(errorMessage);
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
        return Color.BLACK;
    }
}
