/*
 * Confirm handler for the feedback dialog. It takes the e-mail from the first callback argument,
 * sends feedback for the bound number on a background thread, then closes the dialog.
 */
package app.registration.changenumber;

import android.content.DialogInterface;

import app.dialog.DialogCallback;
import app.registration.handler.FeedbackSendThread;

import unique.packagename.registration.number.RegistrationFragment;
import unique.packagename.registration.signup.data.RegistrationNumber;

public class FeedbackDialogListener implements DialogCallback {
    public final RegistrationFragment fragment;
    public final RegistrationNumber number;

    public FeedbackDialogListener(RegistrationFragment fragment, RegistrationNumber number) {
        this.fragment = fragment;
        this.number = number;
    }

    @Override
    public void onConfirm(DialogInterface dialog, Object... objects) {
        // objects must hold at least one element and the first must be a String, or this throws.
        String email = (String) objects[0];
        new FeedbackSendThread(fragment.signUpHandler, number.preparedNumber, fragment.countryIso, email).start();
        dialog.cancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
