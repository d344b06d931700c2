/*
 * Handles the submit click for the phone number. If a country can be detected from the entered
 * text, it selects that country and rewrites the field to hold only the national part. It then
 * builds a normalized number. When that number is 5 to 15 characters long, a dialog asks the user
 * to confirm it, and Yes starts registration through CallbackDialogListener; otherwise the field
 * gets a length error.
 */
package app.registration.changenumber;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;


import com.cloudphone.xwebphone.R;

import app.dialog.PhoneNumberParser;
import app.dialog.DismissClickListener;
import app.dialog.PositiveClickListener;

import androidx.appcompat.app.AlertDialog;

import unique.packagename.registration.number.RegistrationFragment;
import unique.packagename.registration.signup.data.RegistrationNumber;

public class NumberSubmitListener implements View.OnClickListener {
    public final RegistrationFragment fragment;

    public NumberSubmitListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.hideKeyboard();
        PhoneNumberParser.Country country = this.fragment.checkNumberCountry(
                fragment.getEnteredPhone());
        if (country != null) {
            this.fragment.selectCountry(country.getPrefixDigits(), true);
            String text = this.fragment.getEnteredPhone();
            String countryCode = String.valueOf(country.countryCode);
            // Strip international dialing prefixes; a leading zero is replaced by the country code
            if (text.startsWith("+")) {
                text = text.substring(1);
            }
            if (text.startsWith("00")) {
                text = text.substring(2);
            }
            if (text.startsWith("011")) {
                text = text.substring(3);
            }
            if (text.startsWith("0")) {
                text = countryCode + text.substring(1);
            }
            fragment.phoneNumberField.setText(
                    text.startsWith(countryCode) ? text.replaceFirst(countryCode, "") : text);
        }

        fragment.phoneNumberField.clearFocus();
        String preparedNumber;
        RegistrationNumber number = new RegistrationNumber(fragment.getSelectedCountryIso(), fragment.getSelectedCountryCode(),
                preparedNumber = RegistrationFragment.normalizePhoneNumber(this.fragment.getEnteredPhone(), this.fragment.getSelectedCountryCode()));
        // The length bound applies to the normalized number, which is what registration receives.
        if (preparedNumber.length() >= 5 && preparedNumber.length() <= 15) {
            String message = this.fragment.formatNumber(number);
            final Activity activity = this.fragment.activity;
            CallbackDialogListener callbackDialogListener = new CallbackDialogListener(fragment, number);

            View view = activity.getLayoutInflater().inflate(
                    R.layout.registration_dialog_sms_ask, null);
            TextView textView = view.findViewById(
                    R.id.registration_dialog_sms_number);
            if (textView != null)
                textView.setText(message);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
            builder.setView(view);
            builder.setPositiveButton(activity.getString(R.string.button_yes), new PositiveClickListener(callbackDialogListener));
            builder.setNegativeButton(activity.getString(R.string.button_no), new DismissClickListener(callbackDialogListener));
            AlertDialog dialog = builder.show();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width dialog whose height
            // fits its content. The window is sized only after show.
            dialog.getWindow().setLayout(-1, -2);
            // The retry button is rebound to the number just confirmed, replacing any earlier
            // binding.
            fragment.startCallbackButton.setOnClickListener(
                    new RetryClickListener(fragment, number));
        } else {
            fragment.phoneNumberField.setError(
                    this.fragment.phoneNumberField.getContext().getString(R.string.registration_wrong_number_length));
        }

    }
}
