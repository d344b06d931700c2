/*
 * Confirm handler for the dialog that asks the user to approve the entered number. It starts
 * registration for that number and opens a progress dialog, which the registration callbacks later
 * close.
 */
package app.registration.changenumber;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.cloudphone.xwebphone.R;

import app.dialog.DialogCallback;

import unique.packagename.registration.number.RegistrationFragment;
import unique.packagename.registration.signup.data.RegistrationNumber;

public class CallbackDialogListener implements DialogCallback {
    public final RegistrationFragment fragment;
    public final RegistrationNumber number;

    public CallbackDialogListener(RegistrationFragment fragment, RegistrationNumber number) {
        this.fragment = fragment;
        this.number = number;
    }

    @Override
    public void onConfirm(DialogInterface dialog, Object... objects) {
        // The number and the fragment's updatingNumber flag go to the sign-up handler. The
        // progress dialog is stored on the fragment so that dismissProgressDialog can close it.
        fragment.signUpHandler.startRegistration(number, "-1", fragment.updatingNumber,null);
        fragment.progressDialog = ProgressDialog.show(fragment.activity,
                fragment.getText(R.string.profile_progress_title),
                fragment.getText(R.string.please_wait));
        dialog.cancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

}
