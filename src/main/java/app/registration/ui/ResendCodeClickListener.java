/*
 * Resends the verification code by asking the hosting sign-up activity to start verification again
 * for the number stored on the code fragment; outside a SignUpActivity the tap is ignored.
 */
package app.registration.ui;

import android.view.View;

import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;

public class ResendCodeClickListener implements View.OnClickListener {

    public final SignUpCodeFragment fragment;

    public ResendCodeClickListener(SignUpCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        RegistrationNumber registrationNumber = fragment.registrationNumber;
        if (fragment.getActivity() instanceof SignUpActivity)
            ((SignUpActivity) fragment.getActivity()).startVerification(registrationNumber);

    }
}
