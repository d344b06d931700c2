/*
 * Login screen fragment that accepts either an e-mail style id with a password or a phone number,
 * choosing between them by whether the field holds only digits. onCreateView binds the views and
 * attaches this package's listener classes, each of which holds this fragment and reads its public
 * fields. It also creates two back ends: a RegistrationPresenter that reports to
 * RegistrationCallbackHandler for id logins, and a SignUpByNumberHandler that reports to
 * ActivationCallbackHandler for phone logins. LoginState switches which controls are visible.
 * onResume additionally starts an activation request when the launching intent carries link data.
 */
package app.registration.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.account.AppAccountAuthenticator;
import app.dialog.BaseRegistrationFragment;
import app.dialog.CountryLabelSpinnerAdapter;
import app.registration.handler.RegistrationPresenter;
import app.registration.handler.SignUpByNumberHandler;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.widget.DefocusableEditText;

/**
 * Fragment, that show options for login
 * by email
 * or phone number
 */
@Deprecated
public class RegistrationLoginFragment extends BaseRegistrationFragment {

    /**
     * Equal to LoginState.CONTROL_GROUP_MODE0, the mode applied in onCreateView.
     */
    public static final int INITIAL_STATE = LoginState.CONTROL_GROUP_MODE0;
    /**
     * Set by LoginClickListener for phone logins and read by ActivationCallbackHandler; null until
     * a phone login is submitted.
     */
    public RegistrationNumber registrationNumber = null;
    /**
     * Created with enabled false, so setMode calls before onCreateView enables it change nothing.
     */
    public LoginState state = new LoginState();

    public DefocusableEditText emailField;
    public DefocusableEditText passwordField;
    public TableRow passwordRow;

    public LinearLayout loginButton;
    public ImageView emailIcon;
    public ImageView passwordIcon;
    public TextView countryCodeView;
    public TextView passwordLostView;

    /**
     * Back end for id-and-password logins, reporting to RegistrationCallbackHandler; null before
     * onCreateView.
     */
    public RegistrationPresenter activationSender;
    /**
     * Back end for phone logins, reporting to ActivationCallbackHandler; null before onCreateView.
     */
    public SignUpByNumberHandler registrationTask;

    /**
     * Only an empty password fails; the field shows the can't-leave error and false is returned.
     * Called on focus loss and on login.
     */
    public final boolean validatePasswordField() {
        String passwordString = passwordField.getText().toString();
        if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(passwordString)) {
            passwordField.setError(getString(R.string.registration_cant_leave));
            return false;
        }
        return true;
    }

    /**
     * Empty input gets the can't-leave error and any other invalid value gets the incorrect-email
     * error; both cases return false.
     */
    public final boolean validateEmailField() {
        String emailString = emailField.getText().toString();
        if (!MyFirebaseMessagingService.MessagingUtils.isValidEmail(emailString)) {
            if (TextUtils.isEmpty(emailString)) {
                emailField.setError(getString(R.string.registration_cant_leave));
                return false;
            } else {
                emailField.setError(getString(R.string.registration_email_incorect));
                return false;
            }
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // termsContainer, countrySpinner, countrySpinnerFrame, activity and countryIso used below
        // are inherited from BaseRegistrationFragment, which inflates getLayoutResId here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        emailField = (DefocusableEditText) view.findViewById(R.id.registration_user_login);
        passwordField = (DefocusableEditText) view.findViewById(R.id.registration_vippie_pass_value);
        loginButton = (LinearLayout) view.findViewById(R.id.registration_vippie_pass_button);

        loginButton.setOnClickListener(new LoginClickListener(this));

        emailField.setOnFocusChangeListener(new EmailFocusChangeListener(this));
        emailField.setOnClickListener(new EmailClickListener(this));
        passwordField.setOnClickListener(new PasswordClickListener(this));
        emailField.setOnEditorActionListener(new EmailEditorActionListener(this));
        // One watcher instance serves both fields.
        TextWatcherHolder textWatcher  = new TextWatcherHolder(this);
        emailField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);
        passwordField.setOnFocusChangeListener(new PasswordFocusChangeListener(this));

        passwordLostView = (TextView) view.findViewById(R.id.registration_login_password_lost);
        passwordLostView.setOnClickListener(new PasswordLostClickListener(this));

        termsContainer.setVisibility(View.GONE);

        passwordField.setOnEditorActionListener(new PasswordEditorActionListener(this));
        passwordRow = (TableRow) view.findViewById(R.id.login_password);

        countryCodeView = (TextView) view.findViewById(R.id.registration_country_code_value);

        emailIcon = (ImageView) view.findViewById(R.id.login_mail_icon);
        passwordIcon = (ImageView) view.findViewById(R.id.login_password_icon);

        View button_provisioning = view.findViewById(R.id.button_provisioning);

        button_provisioning.setOnClickListener(new ProvisioningClickListener(this));

        RegistrationCallbackHandler registrationHandler = new RegistrationCallbackHandler(this);
        activationSender = new RegistrationPresenter(activity, registrationHandler);

        ActivationCallbackHandler activationHandler = new ActivationCallbackHandler(this);
        registrationTask = new SignUpByNumberHandler(activity, activationHandler);
        // initPrefs receives the inherited countryIso before any of the country selection below
        // runs.
        registrationTask.initPrefs(countryIso);

        // enabled must be true before setMode, and every view that setMode touches must already be
        // bound above; otherwise the call is ignored or fails on a null view.
        state.enabled = true;
        state.setMode(LoginState.CONTROL_GROUP_MODE0);

        Intent intent = activity.getIntent();

        String userName = intent.getStringExtra("user_id");
        String password = intent.getStringExtra("user_password");
        // A country_position extra selects that spinner entry and switches straight to MODE2;
        // without it the country is taken from the SIM.
        if (intent.hasExtra("country_position")) {
            int position = intent.getIntExtra("country_position", 0);
            selectedCountryIndex = position;
            countrySpinner.setSelection(position);
            state.setMode(LoginState.CONTROL_GROUP_MODE2);
        } else {
            this.autoSelectCountryFromSim();
        }

        // The id and password from the launching intent are prefilled; setText also fires the text
        // watcher attached above.
        if (!MyFirebaseMessagingService.MessagingUtils.isEmptyString(userName)) {
            emailField.setText(userName);
        }

        if (!MyFirebaseMessagingService.MessagingUtils.isEmptyString(password)) {
            passwordField.setText(password);
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            throw new NullPointerException();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activation link is handled only while no account exists on the device.
        boolean isAccountExists = AppAccountAuthenticator.hasAccount(getActivity());

        if (!isAccountExists) {
            Uri data = activity.getIntent().getData();
            if (data != null) {
                // getQueryParameter returns null when the link has no code parameter, and the
                // thread is then started with that null.
                String code = data.getQueryParameter("code");
                // Runs on every resume while these conditions hold, because the intent data is not
                // cleared here.
                new ActivationRequestThread(this, code).start();
            }
        }
    }

    @Override
    public void setupCountryAdapter() {
        // Overrides the inherited adapter setup to use CountryLabelSpinnerAdapter.
        countryAdapter = new CountryLabelSpinnerAdapter(activity);
        this.countrySpinner.setAdapter(countryAdapter);
    }

    @Override
    public void onCountrySelected(int position, String callingCode) {
        // Guards against calls before countryCodeView is bound. Example: callingCode 48 shows +48.
        if (countryCodeView != null) {
            countryCodeView.setText("+" + callingCode);
        }
    }

    @Override
    public String getExistingAccountMessage() {
        return getString(R.string.registration_logged_in);
    }

    public final boolean isNumericLogin() {
        // Strips everything except letters, digits, '.', '*' and '_', then requires one or more
        // digits. Example: "+1 (555) 010-9999" becomes "15550109999", which is numeric; "600.100"
        // keeps its dot and is not numeric; "" is not numeric.
        String login = emailField.getText().toString().replaceAll("[^a-zA-Z0-9.*_]", "");
        return login.matches("\\d+");
    }

    @Override
    public String getTitle(Context context) {
        // This fragment supplies no title.
        return null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.registration_activity_id_login;
    }

    /**
     * Special class, that handle the login progress state
     */
    public class LoginState {
        /**
         * Only modes 0, 2 and 3 exist; setMode stores any other value but changes no views,
         * because the switch has no default.
         */
        static final int CONTROL_GROUP_MODE0 = 0;
        static final int CONTROL_GROUP_MODE2 = 2;
        static final int CONTROL_GROUP_MODE3 = 3;

        /**
         * Stays false until onCreateView sets it, which blocks every mode change before then.
         */
        public boolean enabled = false;

        public int mode = CONTROL_GROUP_MODE0;

        /**
         * Records the mode, then sets the visibility of the country code label, both icons, the
         * country spinner frame, the password row, the terms container and the password-lost link.
         */
        public void setMode(int mode) {
            if (!enabled) {
                return;
            }

            this.mode = mode;
            switch(mode) {
                // E-mail layout: icons and password row are shown; the country controls, terms and
                // password-lost link are hidden.
                case CONTROL_GROUP_MODE0:
                    countryCodeView.setVisibility(View.GONE);
                    emailIcon.setVisibility(View.VISIBLE);
                    passwordIcon.setVisibility(View.VISIBLE);

                    countrySpinnerFrame.setVisibility(View.GONE);

                    passwordRow.setVisibility(View.VISIBLE);
                    termsContainer.setVisibility(View.GONE);

                    passwordLostView.setVisibility(View.GONE);
                break;

                // Same visibility as MODE0; only the stored mode value differs.
                case CONTROL_GROUP_MODE2:
                    countryCodeView.setVisibility(View.GONE);
                    emailIcon.setVisibility(View.VISIBLE);
                    passwordIcon.setVisibility(View.VISIBLE);

                    countrySpinnerFrame.setVisibility(View.GONE);

                    passwordRow.setVisibility(View.VISIBLE);
                    termsContainer.setVisibility(View.GONE);

                    passwordLostView.setVisibility(View.GONE);
                break;

                // Phone layout: country code and spinner are shown, icons and password row are
                // hidden, and the password-lost link is shown.
                case CONTROL_GROUP_MODE3:
                    countryCodeView.setVisibility(View.VISIBLE);
                    emailIcon.setVisibility(View.GONE);
                    passwordIcon.setVisibility(View.GONE);

                    // Overwrites whatever is in the login field with the SIM number returned by
                    // getPhoneNumberFromSim.
                    emailField.setText(getPhoneNumberFromSim());
                    countrySpinnerFrame.setVisibility(View.VISIBLE);

                    passwordRow.setVisibility(View.GONE);
                    termsContainer.setVisibility(View.GONE);

                    passwordLostView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
