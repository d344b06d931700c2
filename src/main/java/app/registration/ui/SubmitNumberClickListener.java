/*
 * Validates and normalises the number typed on the number sign-up screen, then starts
 * verification. It reads the selected country's ISO and calling code from the fragment's adapter
 * and reduces the text to digits. International prefixes are removed, a national leading zero is
 * replaced by the calling code, and that calling code is then dropped unless
 * PhoneNumberParser.sharedCodes lists it. Numbers of 5 to 15 digits go to the activity; others get
 * a length error on the input.
 */
package app.registration.ui;

import android.content.Context;
import android.view.View;

import com.cloudphone.xwebphone.R;

import app.dialog.PhoneNumberParser;
import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;

public class SubmitNumberClickListener implements View.OnClickListener {

    public final SignUpByNumberFragment fragment;

    public SubmitNumberClickListener(SignUpByNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        String iso = fragment.countryAdapter.getIsoAt(fragment.countrySpinner.getSelectedItemPosition());
        String countryCode = fragment.countryAdapter.getCallingCodeAt(fragment.countrySpinner.getSelectedItemPosition());

        String phone = fragment.phoneNumberInput.getText().toString();

        String cc = fragment.countryAdapter.getCallingCodeAt(fragment.countrySpinner.getSelectedItemPosition());
        // keep digits only and drop international or national dialling prefixes
        phone = phone.replaceAll("\\D", "");
        if (phone.startsWith("+")) {
            phone = phone.substring(1);
        } else if (phone.startsWith("00")) {
            phone = phone.substring(2);
        } else if (phone.startsWith("011")) {
            phone = phone.substring(3);
        } else if (phone.startsWith("0")) {
            // Example: with calling code "44", input "(020) 5555-1234" becomes digits
            // "02055551234", then "44" + "2055551234".
            phone = cc + phone.substring(1);
        }
        // drop the leading calling code unless it is one of the listed codes
        if (phone.startsWith(cc) && !PhoneNumberParser.sharedCodes.contains(cc)) {
            // Continuing the example, if "44" is not a shared code this leaves "2055551234", 10
            // digits, which passes the length check below.
            phone = phone.replaceFirst(cc, "");
        }

        RegistrationNumber registrationNumber = new RegistrationNumber(iso, countryCode, phone);

        if (phone.length() >= 5 && phone.length() <= 15) {
            if (fragment.getActivity() instanceof SignUpActivity) {
                ((SignUpActivity) fragment.getActivity()).startVerification(registrationNumber);
            }
        } else {
            Context context = fragment.phoneNumberInput.getContext();
            fragment.phoneNumberInput.setError(context.getString(R.string.registration_wrong_number_length));
        }
    }
}
