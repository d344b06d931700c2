/*
 * Runs after a new password has been set. It confirms with a short toast, switches the password
 * field to its masked state with a click listener flagged true, and then unregisters the SIP
 * account.
 */
package app.profile;

import android.text.InputType;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import sip.service.SipServiceManager;
import sip.service.UnregisterTask;

public class PasswordSetSuccessRunnable implements Runnable {

    public final ProfileStatusPresenter callbacks;

    public PasswordSetSuccessRunnable(ProfileStatusPresenter callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        Toast.makeText(callbacks.activity,
                callbacks.activity.getString(R.string.password_set_success),
                Toast.LENGTH_SHORT).show();

        callbacks.activity.passwordView.setText("******");
        callbacks.activity.passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Passing true matches PasswordHintRunnable's showPassword case, so both paths leave the
        // field in the same state.
        callbacks.activity.passwordView.setOnClickListener(new OpenEditDialogListener(callbacks.activity, true));

        // Unregisters directly and also posts an UnregisterTask, which runs later on the service
        // handler's thread.
        SipServiceManager.unregisterAccount();
        SipServiceManager.serviceHandler.post(new UnregisterTask());

    }
}
