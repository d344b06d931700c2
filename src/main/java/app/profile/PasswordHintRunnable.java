/*
 * Updates the profile screen's password field to match whether a password exists. It rebinds the
 * click listener with the same flag, then either masks the field with placeholder asterisks or
 * shows the set-password hint.
 */
package app.profile;

import android.text.InputType;

import com.cloudphone.xwebphone.R;

public class PasswordHintRunnable implements Runnable {

    public final ProfileStatusPresenter callbacks;

    public final boolean showPassword;

    public PasswordHintRunnable(ProfileStatusPresenter callbacks, boolean showPassword) {
        this.callbacks = callbacks;
        this.showPassword = showPassword;
    }

    @Override
    public void run() {
        // The listener is replaced on each run and gets the same flag, so the dialog opened on the
        // next tap follows this state.
        callbacks.activity.passwordView.setOnClickListener(new OpenEditDialogListener(callbacks.activity, showPassword));

        if (showPassword) {
            // The fixed asterisks are only a placeholder; no real password text is put in the
            // field here.
            callbacks.activity.passwordView.setText("******");
            callbacks.activity.passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            callbacks.activity.passwordView.setHint(R.string.set_password);
        }
    }
}
