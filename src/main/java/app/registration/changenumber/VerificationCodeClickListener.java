/*
 * Validates the typed verification code. If it is four digits, it moves to step 9, shows a
 * progress dialog and sends the code for the currently entered number through the sign-up handler.
 */
package app.registration.changenumber;

import android.app.ProgressDialog;
import android.view.View;

import com.cloudphone.xwebphone.R;

import unique.packagename.registration.number.RegistrationFragment;
import unique.packagename.registration.signup.data.RegistrationNumber;

public class VerificationCodeClickListener implements View.OnClickListener {
    public final RegistrationFragment fragment;

    public VerificationCodeClickListener(RegistrationFragment registrationFragment) {
        this.fragment = registrationFragment;
    }

    @Override
    public void onClick(View v) {
        String code = fragment.verificationCodeField.getText().toString();
        int value;
        try {
            // Any parse failure, including empty or non-numeric text, yields 0, which falls
            // outside the range and shows an error.
            value = Integer.parseInt(code);
        } catch (Exception e) {
            value = 0;
        }
        // Accepts 1000 to 9999, so 4821 passes while 0482 parses to 482 and is rejected, as is any
        // code longer than four digits.
        if(value >= 1000 && value <= 9999)
        {
            fragment.stepController.setStep(9);
            // The number is rebuilt from the current field and country.
            RegistrationNumber number = new RegistrationNumber(fragment.getSelectedCountryIso(),
                    fragment.getSelectedCountryCode(),
                    RegistrationFragment.normalizePhoneNumber(fragment.getEnteredPhone(), fragment.getSelectedCountryCode()));
            fragment.progressDialog = ProgressDialog.show(fragment.activity,
                    fragment.getText(R.string.profile_progress_title),
                    fragment.getText(R.string.please_wait));
            fragment.signUpHandler.sendCodeDelayed(number, code, fragment.updatingNumber);

        } else {
            fragment.verificationCodeField.setError(fragment.getText(
                    R.string.registration_invalid_verification_code));
        }

    }
}
