/*
 * Shows the form for creating an account from a username, password, password confirmation and
 * email, plus a country picker, and starts an IdRegistrationThread when the form passes its
 * checks. With verify set, buildParameters runs the username, password, match and email checks in
 * order, toasts the first failure and stores the result in skipVerification. The continue button
 * uses that flag to decide whether to register. The email focus listener and the email-login link
 * call the same builder without verification. The country defaults to the SIM's country each time
 * the view is created.
 */
package app.registration.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import app.registration.handler.IdRegistrationThread;
import app.registration.handler.RegistrationPresenter;
import app.registration.signup.CountryNameAdapter;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class SignUpByUsernameFragment extends Fragment {

    /**
     * These inputs are public because the static builders and the focus listeners read them
     * directly; they are null until onViewCreated runs.
     */
    public EditText emailInput;
    public EditText usernameInput;
    public EditText passwordInput;
    public EditText confirmPasswordInput;
    public CountryNameAdapter countryAdapter;
    public Spinner countrySpinner;

    /**
     * Static and given the fragment explicitly, so listener classes can reuse it. With verify
     * false it only copies the inputs and leaves skipVerification and autoLogin untouched.
     */
    public static RegistrationParameters buildParameters(SignUpByUsernameFragment f, boolean verify) {
        final String userName = f.usernameInput.getText().toString();
        final String password = f.passwordInput.getText().toString();
        final String confirmPassword = f.confirmPasswordInput.getText().toString();
        final String email = f.emailInput.getText().toString();
        final RegistrationParameters registrationParameters =
                new RegistrationParameters(userName, password,
                        confirmPassword, email);


        if (verify) {

            // Each later check runs only while allValid is still true, so at most one toast
            // appears per attempt. A username failure, for example, skips the password, match and
            // email checks.
            boolean allValid = true;
            int res = MyFirebaseMessagingService.MessagingUtils.validateUsername(userName);
            // validateUsername returns a string resource id; the "correct" resource means the name
            // passed, and any other id is formatted and shown as the toast.
            if (res != R.string.set_username_msg_username_correct) {
                String msg = f.getFormattedString(res);
                f.showToast(msg);
                allValid = false;
            }

            // check password
            if (allValid && !f.isPasswordValid(registrationParameters.password, true)) {
                allValid = false;
            }

            // passwords are not match

            if (allValid && !registrationParameters.password.equals(registrationParameters.countryCode)) {
                f.showToast(f.getString(R.string.registration_password_not_match));
                allValid = false;
            }
            // check email
            if (allValid && !MyFirebaseMessagingService.MessagingUtils.isValidEmail(registrationParameters.displayName)) {
                f.showToast(f.getString(R.string.registration_invalid_email));
                allValid = false;
            }

            // This is the flag the continue button checks: true only when every check above
            // passed.
            registrationParameters.skipVerification = allValid;
            // Set on every verified build, whether or not the checks passed.
            registrationParameters.autoLogin = true;
        }

        return registrationParameters;
    }


    /**
     * Reads the adapter at the spinner's current position, so it reflects whatever country is
     * selected at call time.
     */
    public static RegistrationNumber buildRegistrationNumber(SignUpByUsernameFragment f) {
        final String countryCode = f.countryAdapter.getCallingCodeAt(
                f.countrySpinner.getSelectedItemPosition());
        final String countryIso = f.countryAdapter.getIsoAt(
                f.countrySpinner.getSelectedItemPosition());
        return new RegistrationNumber(countryIso, countryCode);
    }


    public String getFormattedString(int stringRes) {

        // Both format arguments receive the app name, so a message resource can name the app in up
        // to two places.
        String appName = getString(org.webrtc.R.string.app_name);
        return getString(stringRes, appName, appName);
    }

    /**
     * Returns the result of hasMinimumLength; the toast appears only when verify is true, which
     * lets callers test silently.
     */
    public final boolean isPasswordValid(String password, boolean verify) {
        if (MyFirebaseMessagingService.MessagingUtils.hasMinimumLength(password)) {
            return true;
        } else {
            if (verify) {
                showToast(getString(R.string.registration_password_bad));
            }
            return false;
        }
    }

    public final void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sign_up_by_username_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailInput = view.findViewById(R.id.email);
        usernameInput = view.findViewById(R.id.username);

        usernameInput.addTextChangedListener(new TextWatcher() {
            // Same cursor-keeping lowercase watcher as on the login screen: the flag set before
            // setText stops the nested callbacks from overwriting the saved cursor.
            public boolean ignoreChange = false;
            public int cursorPosition = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!ignoreChange)
                    cursorPosition = usernameInput.getSelectionStart();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignoreChange) {
                    usernameInput.setSelection(cursorPosition);
                    ignoreChange = false;
                }
                char[] chars = s.toString().toCharArray();
                for (char aChar : chars) {
                    // only letters that have a lower case form are rewritten
                    if (String.valueOf(aChar).equals(String.valueOf(aChar).toUpperCase()) && Character.isLetter(aChar)
                            && !String.valueOf(aChar).equals(String.valueOf(aChar).toLowerCase())) {
                        // setText re-enters this watcher at once, and its afterTextChanged
                        // restores the cursor and clears the flag; for example, "Bob" becomes
                        // "bob".
                        ignoreChange = true;
                        usernameInput.setText(s.toString().toLowerCase());
                        break;
                    }
                }
            }
        });
        passwordInput = view.findViewById(R.id.password);
        confirmPasswordInput = view.findViewById(R.id.confirm_password);

        // Each listener is given this fragment; the email one, for instance, rebuilds the
        // parameters without verification when focus is lost.
        usernameInput.setOnFocusChangeListener(new UsernameFocusListener(this));
        passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
        confirmPasswordInput.setOnFocusChangeListener(new ConfirmPasswordFocusListener(this));
        emailInput.setOnFocusChangeListener(new EmailFocusListener(this));


        view.findViewById(R.id.button_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final RegistrationParameters params = buildParameters(SignUpByUsernameFragment.this, true);
                final RegistrationNumber number = buildRegistrationNumber(SignUpByUsernameFragment.this);
                // Invalid input stops here after the toast from buildParameters, so no request is
                // sent.
                if (params.skipVerification) {

                    if (getActivity() instanceof SignUpActivity) {
                        SignUpActivity signUpActivity = (SignUpActivity) getActivity();
                        RegistrationPresenter presenter = signUpActivity.numberPresenter;

                        new IdRegistrationThread(presenter, params, number).start();

                    }
                }
            }
        });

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

        TextView phoneNumber = view.findViewById(R.id.sign_up_by_phone_number);
        // Without READ_PHONE_STATE the phone link is hidden, though its click handler below is
        // still attached.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            phoneNumber.setVisibility(View.GONE);
        }
        phoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof SignUpActivity) {
                    SignUpActivity activity = (SignUpActivity) getActivity();
                    activity.showFragment(new SignUpByNumberFragment(), false);
                }
            }
        });
        view.findViewById(R.id.login_by_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof SignUpActivity) {
                    SignUpActivity activity = (SignUpActivity) getActivity();
                    // Passes the current inputs to the activity unverified, so this path shows no
                    // validation toasts.
                    RegistrationParameters params = buildParameters(SignUpByUsernameFragment.this, false);
                    final RegistrationNumber number = buildRegistrationNumber(SignUpByUsernameFragment.this);
                    activity.showParameters(params, number);
                }
            }
        });

        countrySpinner = view.findViewById(R.id.country_spinner);
        countryAdapter = new CountryNameAdapter(getActivity());
        countrySpinner.setAdapter(countryAdapter);

        // Unlike the login screen, no earlier country is restored here; the SIM country ISO always
        // picks the initial entry.
        final TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        final String iso = telephonyManager.getSimCountryIso();
        final int position = countryAdapter.findCountryPosition(iso);
        countrySpinner.setSelection(position, false);
    }

}
