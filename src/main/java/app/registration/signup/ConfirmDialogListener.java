/*
 * Handles the activation dialog's buttons: confirming hands the stored registration parameters and
 * number to SignUpActivity.showParameters, and either button closes the dialog.
 */
package app.registration.signup;

import android.content.DialogInterface;

import app.dialog.DialogCallback;

import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;

public class ConfirmDialogListener implements DialogCallback
{

    public final SignUpActivity activity;

    public final RegistrationParameters parameters;
    public final RegistrationNumber number;

    public ConfirmDialogListener(SignUpActivity activity, RegistrationParameters parameters, RegistrationNumber number)
    {
        this.activity = activity;
        this.parameters = parameters;
        this.number = number;
    }

    @Override
    public void onConfirm(DialogInterface dialog, Object... args)
    {
        // The parameters are shown before the dialog is dismissed, using the values captured when
        // SignUpCallbacks created this listener.
        activity.showParameters(parameters, number);
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Dismissal takes no other action.
        dialog.dismiss();
    }

}
