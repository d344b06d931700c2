/*
 * Handles the login button: hides the keyboard, validates the fields, opens a progress dialog and
 * starts a background login thread. A digits-only login value takes the phone route: it is
 * normalized with the selected country code and sent through the fragment's SignUpByNumberHandler.
 * Any other value is sent with the password through the fragment's RegistrationPresenter. Both of
 * these are created in RegistrationLoginFragment.onCreateView, which therefore has to run before a
 * click.
 */
package app.registration.login;

import android.app.ProgressDialog;
import android.view.View;

import com.cloudphone.xwebphone.R;

import java.util.Objects;

import app.registration.handler.RegistrationPresenter;
import app.registration.handler.SignUpByNumberHandler;
import unique.packagename.registration.number.RegistrationFragment;
import unique.packagename.registration.signup.data.RegistrationNumber;
import app.registration.handler.LoginRequestThread;
import app.registration.handler.IdLoginThread;

public class LoginClickListener implements View.OnClickListener {

    private final RegistrationLoginFragment fragment;

    public LoginClickListener(RegistrationLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Check login data
        fragment.hideKeyboard();

        String loginValue = fragment.emailField.getText().toString();
        String passwordValue = fragment.passwordField.getText().toString();

        boolean isValid = fragment.isNumericLogin() || fragment.validateEmailField();
        // A numeric login skips the e-mail check; otherwise both validators run, so both fields can
        // show errors in one pass. Numeric logins pass without a password.
        isValid = (fragment.validatePasswordField() || fragment.isNumericLogin()) && isValid;
        if (isValid) {
            String selectedCountryCode = fragment.getSelectedCountryCode();
            String selectedCountryIso = fragment.getSelectedCountryIso();
            boolean isNumericLogin = fragment.isNumericLogin();

            // Stored on the fragment so the callback handlers can close it with
            // dismissProgressDialog once a result arrives.
            fragment.progressDialog = ProgressDialog.show(
                    fragment.activity,
                    fragment.getText(R.string.profile_progress_title),
                    fragment.getText(R.string.registration_loging_in));

            String phoneNumber;

            if (isNumericLogin) {
                phoneNumber = RegistrationFragment.normalizePhoneNumber(loginValue, selectedCountryCode);
                // Kept on the fragment because ActivationCallbackHandler.onRegistrationStarted
                // later forwards this field.
                fragment.registrationNumber =
                        new RegistrationNumber(selectedCountryIso, selectedCountryCode, phoneNumber);

                SignUpByNumberHandler signUpHandler = fragment.registrationTask;
                // requireNonNull throws NullPointerException if onCreateView has not created the
                // handler yet.
                new LoginRequestThread(Objects.requireNonNull(signUpHandler), fragment.registrationNumber).start();
            } else {
                // Carries only the country here; the id and password are passed to IdLoginThread
                // separately.
                RegistrationNumber registrationNumber = new RegistrationNumber(selectedCountryIso, selectedCountryCode);

                RegistrationPresenter presenter = fragment.activationSender;

                // Results reach RegistrationCallbackHandler, the view this presenter was built
                // with.
                new IdLoginThread(Objects.requireNonNull(presenter), loginValue, passwordValue,
                        fragment.getActivity(), registrationNumber).start();
            }
        }
    }
}
