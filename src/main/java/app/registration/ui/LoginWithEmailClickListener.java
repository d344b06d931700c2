/*
 * Handles the login-with-email link on the number sign-up screen by asking the hosting sign-up
 * activity to show the parameters screen with blank registration data.
 */
package app.registration.ui;

import android.view.View;

import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;

public class LoginWithEmailClickListener implements View.OnClickListener {

    public final SignUpByNumberFragment fragment;

    public LoginWithEmailClickListener(SignUpByNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // When the fragment is detached or hosted by another activity, getActivity() fails this
        // check and the tap is ignored.
        if (fragment.getActivity() instanceof SignUpActivity) {
            ((SignUpActivity) fragment.getActivity()).showParameters(new RegistrationParameters("", "", "", ""), new RegistrationNumber("", ""));
        }
    }
}
