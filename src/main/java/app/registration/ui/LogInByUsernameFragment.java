/*
 * Shows the login screen for an existing username and password and starts an IdLoginThread when
 * the user continues. newInstance packs the registration parameters and number into the fragment
 * arguments. onViewCreated reads them back to prefill the username, password and selected country,
 * and wires links to the terms and privacy pages, other sign-up screens and a password reset page.
 * A text watcher keeps the username lowercase while typing, and the continue button builds a
 * RegistrationNumber from the spinner at click time. Login starts only when the host activity is a
 * SignUpActivity, whose numberPresenter receives the results.
 */
package app.registration.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import app.registration.handler.IdLoginThread;
import app.registration.signup.CountryNameAdapter;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import app.registration.handler.RegistrationPresenter;

public class LogInByUsernameFragment extends Fragment {

    public EditText usernameInput;
    public EditText passwordInput;

    /**
     * Assigned near the end of onViewCreated. The continue listener reads this field and the
     * adapter only when clicked, after both are set.
     */
    public Spinner countrySpinner;
    public CountryNameAdapter countryAdapter;

    /**
     * The keys written here must match the ones onViewCreated reads; both objects travel as
     * Parcelables.
     */
    public static LogInByUsernameFragment newInstance(RegistrationParameters parameters, RegistrationNumber number) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_REGISTRATION_PARAMETERS", parameters);
        bundle.putParcelable("KEY_REGISTRATION_NUMBER", number);

        LogInByUsernameFragment f = new LogInByUsernameFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.log_in_by_username_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        RegistrationParameters parameters = args.getParcelable("KEY_REGISTRATION_PARAMETERS");
        RegistrationNumber number = args.getParcelable("KEY_REGISTRATION_NUMBER");

        usernameInput = view.findViewById(R.id.username);
        usernameInput.setText(parameters.username);

        view.findViewById(R.id.sign_up_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SimpleWebView.class);
                intent.putExtra("extra_scope_of_registered_user", false);
                intent.putExtra("extra_uri", "https://www.dialer.example/mobile/terms.html");
                intent.putExtra("extra_zooming", true);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.sign_up_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SimpleWebView.class);
                intent.putExtra("extra_scope_of_registered_user", false);
                intent.putExtra("extra_uri", "https://www.dialer.example/mobile/privacy.html");
                intent.putExtra("extra_zooming", true);
                startActivity(intent);
            }
        });

        usernameInput.addTextChangedListener(new TextWatcher() {
            // Set just before the watcher rewrites the text itself, so the nested callbacks that
            // rewrite raises keep the saved cursor instead of overwriting it.
            public boolean ignoreChange = false;
            public int cursorPosition = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Records the cursor only for user edits, before a lowercase rewrite resets it.
                if (!ignoreChange)
                    cursorPosition = usernameInput.getSelectionStart();


            }

            @Override
            public void afterTextChanged(Editable s) {
                // This branch runs inside the nested afterTextChanged raised by setText below; it
                // puts the cursor back where the user's edit left it and re-arms the watcher.
                if (ignoreChange) {
                    usernameInput.setSelection(cursorPosition);
                    ignoreChange = false;
                }

                char[] chars = s.toString().toCharArray();

                for (char aChar : chars) {
                    // only letters that have a lower case form are rewritten
                    if (String.valueOf(aChar).equals(String.valueOf(aChar).toUpperCase()) && Character.isLetter(aChar)
                            && !String.valueOf(aChar).equals(String.valueOf(aChar).toLowerCase())) {
                        // The flag must be set before setText, because setText re-enters this
                        // watcher at once. For example, "aB" becomes "ab", and the nested call
                        // then finds no upper-case letter, so no further rewrite happens.
                        ignoreChange = true;
                        usernameInput.setText(s.toString().toLowerCase());
                        // One rewrite lowercases the whole string, so the scan can stop at the
                        // first hit.
                        break;
                    }
                }


            }
        });

        passwordInput = view.findViewById(R.id.password);
        passwordInput.setText(parameters.password);

        TextView textView = view.findViewById(R.id.signn_up_text);

        view.findViewById(R.id.button_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String countryCode = countryAdapter.getCallingCodeAt(
                        countrySpinner.getSelectedItemPosition());
                final String countryIso = countryAdapter.getIsoAt(
                        countrySpinner.getSelectedItemPosition());
                final RegistrationNumber number = new RegistrationNumber(countryIso, countryCode);

                // Lowercased again here, so the value sent does not depend on the watcher having
                // run.
                String username = usernameInput.getText().toString().toLowerCase();
                String password = passwordInput.getText().toString();

                // When the host is not a SignUpActivity the click does nothing, since there is no
                // presenter to report to.
                if (getActivity() instanceof SignUpActivity) {
                    SignUpActivity signUpActivity = (SignUpActivity) getActivity();
                    RegistrationPresenter presenter = signUpActivity.numberPresenter;
                    // The thread uses the activity as its Context and reports to the activity's
                    // shared presenter, not to this fragment.
                    new IdLoginThread(presenter, username, password, signUpActivity, number).start();
                }
            }
        });


        countrySpinner = view.findViewById(R.id.country_spinner);
        countryAdapter = new CountryNameAdapter(getActivity());
        countrySpinner.setAdapter(countryAdapter);

        // With no country in the arguments, the SIM's country ISO picks the default entry. Either
        // way the position comes from findCountryPosition, and passing false to setSelection
        // avoids animating the change.
        if (TextUtils.isEmpty(number.countryIso)) {
            // The user has not chosen a country code. Use the default one
            final TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            final String iso = telephonyManager.getSimCountryIso();
            final int position = countryAdapter.findCountryPosition(iso);
            countrySpinner.setSelection(position, false);
        } else {
            final String iso = number.countryIso;
            final int position = countryAdapter.findCountryPosition(iso);
            countrySpinner.setSelection(position, false);
        }

        // The phone-number sign-up link is usable only when READ_PHONE_STATE is already granted;
        // otherwise it is hidden, and the permission is not requested.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            view.findViewById(R.id.sign_up_by_phone_number).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() instanceof SignUpActivity) {
                        SignUpActivity activity = (SignUpActivity) getActivity();
                        activity.showFragment(new SignUpByNumberFragment(), false);
                    }
                }
            });
        } else {
            view.findViewById(R.id.sign_up_by_phone_number).setVisibility(View.GONE);
        }

        // The email link is hidden but still gets a click handler, so making it visible again
        // restores navigation to SignUpByUsernameFragment.
        view.findViewById(R.id.login_by_email).setVisibility(View.GONE);
        textView.setText(getResources().getString(R.string.sign_up_text2));
        view.findViewById(R.id.login_by_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof SignUpActivity) {
                    SignUpActivity activity = (SignUpActivity) getActivity();
                    activity.showFragment(new SignUpByUsernameFragment(), false);
                }
            }
        });

        // forgot password

        view.findViewById(R.id.sign_up_by_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the reset page with ACTION_VIEW, leaving the choice of app to the system.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://dialer.hosting.example/VUP/resetpassword"));
                startActivity(i);
            }
        });

    }

}
