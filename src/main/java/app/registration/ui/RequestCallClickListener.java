/*
 * Handles the request-a-call button on the code screen by showing a blocking progress dialog and
 * passing it, with the fragment's registration number, to the activity's presenter to start
 * registration again.
 */
package app.registration.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cloudphone.xwebphone.R;

import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;

public class RequestCallClickListener implements View.OnClickListener {

    public final SignUpCodeFragment fragment;

    public RequestCallClickListener(SignUpCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        RegistrationNumber registrationNumber = fragment.registrationNumber;
        // Nothing happens unless the fragment is attached to a SignUpActivity.
        if (fragment.getActivity() instanceof SignUpActivity) {

            final SignUpActivity activity = (SignUpActivity) fragment.getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Making the dialog non-cancelable stops back presses and outside taps from closing
            // it; the dialog object is handed to the presenter along with the number.
            AlertDialog dialog = builder.setCancelable(false)
                    .setView(R.layout.layout_progress_dialog)
                    .create();
            dialog.show();
            activity.presenter.startRegistration(registrationNumber, "-2", false, dialog);

        }
    }
}
