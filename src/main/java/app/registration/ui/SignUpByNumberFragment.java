/*
 * Shows the phone-number sign-up form, wiring the continue, login-with-email, terms and privacy
 * controls to their listeners. It fills a country spinner from a CountryCodeAdapter and preselects
 * the SIM's country. It then tries to prefill the number field from the device's line number with
 * the calling code removed. The public input and adapter fields are read by
 * SubmitNumberClickListener when the user continues.
 */
package app.registration.ui;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import app.registration.signup.CountryCodeAdapter;

public class SignUpByNumberFragment extends Fragment {

    /**
     * These three fields are assigned in onViewCreated and stay null until the view exists.
     */
    public EditText phoneNumberInput;
    public Spinner countrySpinner;
    public CountryCodeAdapter countryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sign_up_by_number_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Submit Button
        view.findViewById(R.id.button_continue).setOnClickListener(new SubmitNumberClickListener(this));
        // Login with email
        TextView loginWithEmail = (TextView) view.findViewById(R.id.sign_up_login_with_email);
        loginWithEmail.setOnClickListener(new LoginWithEmailClickListener(this));
        loginWithEmail.setText(getResources().getString(R.string.login_with_email));
        //Terms
        view.findViewById(R.id.sign_up_terms).setOnClickListener(new TermsClickListener(this));
        //Privacy
        view.findViewById(R.id.sign_up_privacy).setOnClickListener(new PrivacyClickListener(this));

        // calling countries
        countrySpinner = (Spinner) view.findViewById(R.id.country_spinner);
        countryAdapter = new CountryCodeAdapter(getActivity());
        countrySpinner.setAdapter(countryAdapter);
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm.getSimCountryIso();
        // The SIM country ISO chooses the starting spinner entry; false selects it without
        // animation.
        countrySpinner.setSelection(countryAdapter.findCountryPosition(iso), false);

        phoneNumberInput = (EditText) view.findViewById(R.id.phone_number);
        // Must run after the adapter is created, because detection reads countryAdapter.countries.
        autotryDetectPhoneNumber(phoneNumberInput);

    }

    /**
     * Finds the calling code for the SIM country by matching the adapter entry that contains the
     * ISO in square brackets. It then strips a plus and that leading code from the line number.
     * Example: ISO "de" whose entry gives "49", and line number "+4915112345678", gives
     * "15112345678".
     */
    private void autotryDetectPhoneNumber(EditText et) {
        TelephonyManager tMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        String mPhoneNumber = tMgr.getLine1Number();
        String simCountryIso = tMgr.getSimCountryIso();

        String callingCode = "";
        if (!simCountryIso.equals("")) {
            for (int i = 0; i < countryAdapter.countries.length; i++) {
                if (countryAdapter.countries[i].contains("[" + simCountryIso + "]")) { //fetch calling code by country iso code
                    callingCode = countryAdapter.parseCallingCode(countryAdapter.countries[i]);
                    break;
                }
            }
        }
        // A missing line number or unknown SIM country leaves the field empty. If no entry
        // matched, callingCode stays empty, startsWith("") is true, and replaceFirst with an empty
        // pattern leaves the number unchanged.
        if (mPhoneNumber == null || "".equals(simCountryIso)) {
            mPhoneNumber = "";
        } else {
            mPhoneNumber = mPhoneNumber.replace("+", "");
            if (mPhoneNumber.startsWith(callingCode)) mPhoneNumber = mPhoneNumber.replaceFirst(callingCode, "");
        }

        et.setText(mPhoneNumber);

    }
}
