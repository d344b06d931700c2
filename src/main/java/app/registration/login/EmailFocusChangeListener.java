/*
 * Reacts to focus changes on the login field.
 */
package app.registration.login;

import android.view.View;

import app.dialog.PhoneNumberParser;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class EmailFocusChangeListener implements View.OnFocusChangeListener {

    private final RegistrationLoginFragment fragment;

    public EmailFocusChangeListener(RegistrationLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // When focus leaves and the value is digits only, the country found for the number is
        // selected in the spinner; no match leaves the spinner unchanged.
        if (!hasFocus && fragment.isNumericLogin()) {
            PhoneNumberParser.Country country = fragment.checkNumberCountry(fragment.emailField.getText().toString());
            if (country != null) {
                int selectedCountryIndex = fragment.findCountryIndex(country.getPrefixDigits());
                fragment.countrySpinner.setSelection(selectedCountryIndex, true);
            }
        }

        // A non-empty value is checked with the e-mail validator whenever focus leaves, including
        // after the country step above.
        if (!hasFocus && !MyFirebaseMessagingService.MessagingUtils.isEmptyString(fragment.emailField.getText().toString())) {
            fragment.validateEmailField();
        }

        // Gaining focus switches the form to CONTROL_GROUP_MODE2.
        if (view.hasFocus()) {
            fragment.state.setMode(RegistrationLoginFragment.LoginState.CONTROL_GROUP_MODE2);
        }
    }
}
