/*
 * Drives a phone-number registration screen through numbered steps, showing or hiding the number
 * entry, the verification code entry, a resend countdown and a callback button for each step.
 * StepController maps a step number to view visibility. It is shared by the lifecycle methods, the
 * countdown timer and the listeners wired in onCreateView, which each receive this fragment. A
 * step takes effect only while the controller is active, which the fragment switches on in
 * onCreateView and onResume and off in onPause. Entered numbers are normalized by a static helper,
 * and a yes/no dialog can start registration through SignUpByNumberHandler.
 */
package unique.packagename.registration.number;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cloudphone.xwebphone.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.List;

import app.dialog.BaseRegistrationFragment;
import app.dialog.DialogCallback;
import app.dialog.NegativeClickListener;
import app.dialog.NeutralClickListener;
import app.registration.changenumber.FocusChangeListener;
import app.registration.changenumber.IgnoringFailureListener;
import app.registration.changenumber.IgnoringSuccessListener;
import app.registration.changenumber.NextActionListener;
import app.registration.changenumber.NumberSubmitListener;
import app.registration.changenumber.RegistrationCallbacks;
import app.registration.changenumber.SendActionListener;
import app.registration.changenumber.VerificationCodeClickListener;
import app.registration.handler.SignUpByNumberHandler;
import app.registration.listener.IndexChangedListener;

import app.logging.AppLogger;

import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.widget.DefocusableEditText;

/**
 * Holds the registration views and passes user actions to listener objects and to a
 * SignUpByNumberHandler, with StepController deciding which views each step shows.
 */
@Deprecated
public class RegistrationFragment extends BaseRegistrationFragment {

    /**
     * Non-static inner class, so it reaches the fragment's view fields directly; every view it
     * touches must already be looked up, so setStep is only useful after onCreateView has filled
     * those fields.
     */
    public class StepController {
        /**
         * When false, setStep does nothing at all, not even recording the step, so timer callbacks
         * cannot change views while the fragment is paused.
         */
        public boolean active = false;
        /**
         * current registration step
         */
        public int step = 10;

        /**
         * Records the step and then applies its layout; steps 10, 1, 2, 7, 3 and 9 have layouts,
         * and any other number is stored but leaves the views as they were.
         */
        public void setStep(int step) {
            if (active) {
                this.step = step;

                switch (step) {
                    // Input is enabled first, then the country spinner frame and code text are
                    // hidden again and the number field gets the inactive background, so this step
                    // shows only the bare number field.
                    case 10:
                        applyInputState(true);
                        countrySpinnerFrame.setVisibility(View.GONE);
                        countryCodeText.setVisibility(View.GONE);
                        registerButton.setVisibility(View.GONE);
                        verificationCodeSection.setVisibility(View.GONE);
                        sendCodeButton.setVisibility(View.GONE);
                        codeSentText.setVisibility(View.GONE);
                        startCallbackButton.setVisibility(View.GONE);
                        countdownText.setVisibility(View.GONE);
                        termsContainer.setVisibility(View.GONE);
                        createInfoText.setVisibility(View.GONE);
                        countryCodeText.setVisibility(View.GONE);
                        // Overrides the active background that applyInputState(true) just set.
                        setFieldBackground(phoneNumberField, false);
                        break;
                    case 1:
                        // Stops any running resend countdown so its finish cannot later switch the
                        // screen to step 3.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        applyInputState(true);
                        String enteredPhone;
                        // A number passed in the fragment arguments wins; otherwise the field is
                        // prefilled from the SIM, so readArguments must run before this step is
                        // first applied.
                        if (extraNumber.length() == 0) {
                            enteredPhone = getPhoneNumberFromSim();
                        } else {
                            enteredPhone = extraNumber;
                        }
                        phoneNumberField.setText(enteredPhone);
                        registerButton.setVisibility(View.VISIBLE);
                        verificationCodeSection.setVisibility(View.GONE);
                        sendCodeButton.setVisibility(View.GONE);
                        codeSentText.setVisibility(View.GONE);
                        startCallbackButton.setVisibility(View.GONE);
                        countdownText.setVisibility(View.GONE);
                        termsContainer.setVisibility(View.GONE);
                        createInfoText.setVisibility(View.GONE);
                        countryCodeText.setVisibility(View.VISIBLE);
                        break;
                    // Steps 2 and 7 share one layout: number entry hidden, code entry shown, and a
                    // fresh countdown started.
                    case 2:
                    case 7:
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // 60000 ms with 1000 ms ticks gives about sixty updates of the countdown
                        // text, and when it ends ResendTimer moves the screen to step 3; the older
                        // timer is cancelled first so only one counts down.
                        countDownTimer = new ResendTimer(60000, 1000);
                        countDownTimer.start();
                        applyInputState(false);
                        verificationCodeSection.setVisibility(View.VISIBLE);
                        sendCodeButton.setVisibility(View.VISIBLE);
                        sendCodeButton.setEnabled(true);
                        codeSentText.setVisibility(View.VISIBLE);
                        startCallbackButton.setVisibility(View.GONE);
                        countdownText.setVisibility(View.VISIBLE);
                        registerButton.setVisibility(View.GONE);
                        termsContainer.setVisibility(View.GONE);
                        createInfoText.setVisibility(View.GONE);
                        break;
                    // Countdown over: the code entry stays, the countdown and sent notice are
                    // hidden and the callback button appears.
                    case 3:
                        if (countDownTimer != null) {
                            // A failure while cancelling is logged and the layout is still
                            // applied.
                            try {
                                countDownTimer.cancel();
                            } catch (Exception e) {
                                AppLogger.log.error("RegistrationActivityStepTwo error finish counter: ", e);
                            }
                        }
                        applyInputState(false);
                        verificationCodeSection.setVisibility(View.VISIBLE);
                        sendCodeButton.setVisibility(View.VISIBLE);
                        sendCodeButton.setEnabled(true);
                        codeSentText.setVisibility(View.GONE);
                        startCallbackButton.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                        registerButton.setVisibility(View.GONE);
                        termsContainer.setVisibility(View.GONE);
                        createInfoText.setVisibility(View.GONE);
                        break;
                    // Same as step 3 but without the callback button, and with the send button
                    // shown yet disabled.
                    case 9:
                        if (countDownTimer != null) {
                            try {
                                countDownTimer.cancel();
                            } catch (Exception e) {
                                AppLogger.log.error("RegistrationActivityStepTwo error finish counter: ", e);
                            }
                        }
                        applyInputState(false);
                        verificationCodeSection.setVisibility(View.VISIBLE);
                        sendCodeButton.setVisibility(View.VISIBLE);

                        sendCodeButton.setEnabled(false);
                        codeSentText.setVisibility(View.GONE);
                        startCallbackButton.setVisibility(View.GONE);
                        countdownText.setVisibility(View.GONE);
                        registerButton.setVisibility(View.GONE);
                        termsContainer.setVisibility(View.GONE);
                        createInfoText.setVisibility(View.GONE);
                        break;
                }
            }
        }

        /**
         * Shows or hides the number and country frames together and switches field backgrounds,
         * the spinner's enabled state and the number text colour to match; callers wanting a
         * different mix change views after this call.
         */
        public final void applyInputState(boolean fEnabled) {
            int fVisibility = fEnabled ? View.VISIBLE : View.GONE;
            phoneNumberFrame.setVisibility(fVisibility);
            countrySpinnerFrame.setVisibility(fVisibility);
            setFieldBackground(phoneNumberField, fEnabled);
            setFieldBackground(countryCodeText, fEnabled);
            if (fEnabled) {
                countrySpinner.setEnabled(fEnabled);
                phoneNumberField.setTextColor(activity.getResources().getColor(R.color.registration_number));
            } else {
                countrySpinner.setEnabled(fEnabled);
                phoneNumberField.setTextColor(activity.getResources().getColor(R.color.registration_number_disabled));
            }
        }

        /**
         * Picks one of two drawables: the pink one for an editable field, the light one otherwise.
         */
        public final void setFieldBackground(TextView field, boolean isActive) {
            if (isActive) {
                field.setBackgroundResource(R.drawable.textfield_default_pink);
            } else {
                field.setBackgroundResource(R.drawable.textfield_default_holo_light);
            }
        }
    }

    /**
     * Resend countdown bound to this fragment; it writes the remaining seconds to countdownText
     * and, when done, asks the step controller for step 3.
     */
    public class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms left shows "59s" and 999 ms shows "0s".
            countdownText.setText((int) (millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // Has no effect if the fragment was paused meanwhile, since setStep checks the active
            // flag.
            stepController.setStep(3);
        }
    }

    /**
     * Strips non-digits and international prefixes, replaces a leading trunk zero with the country code
     * and removes the country code unless it is one of {@link #countryCodes}.
     */
    public static String normalizePhoneNumber(String enteredPhone, String countryCode) {
        // Removes every non-digit character, so "+7 (912) 345" becomes "7912345".
        enteredPhone = enteredPhone.replaceAll("\\D", "");
        // The international prefixes "00" and "011" are tested before the bare "0", so a number
        // starting "0049" loses "00" instead of being read as a trunk zero.
        if (enteredPhone.startsWith("+")) {
            enteredPhone = enteredPhone.substring(1);
        } else if (enteredPhone.startsWith("00")) {
            enteredPhone = enteredPhone.substring(2);
        } else if (enteredPhone.startsWith("011")) {
            enteredPhone = enteredPhone.substring(3);
        } else if (enteredPhone.startsWith("0")) {
            // Trunk zero replaced by the country code: with code "49", "0151234" becomes
            // "49151234".
            enteredPhone = new StringBuilder(countryCode).append(enteredPhone.substring(1)).toString();
        }
        // Only a number that now begins with the selected code is touched; for code "49",
        // "49151234" becomes "151234", while for code "7" the number "7912345" stays whole because
        // "7" is listed.
        if (enteredPhone.startsWith(countryCode)) {
            boolean numberFlag = false;
            for (String code : countryCodes) {
                if (code.equals(countryCode)) {
                    numberFlag = true;
                    break;
                }
            }
            if (!numberFlag) {
                // replaceFirst reads the code as a regular expression; a code of plain digits
                // matches literally, and the first match is the leading one since the number
                // starts with it.
                enteredPhone = enteredPhone.replaceFirst(countryCode, "");
            }
        }
        return enteredPhone;
    }

    // Country codes that are kept at the start of a normalized number
    public static List<String> countryCodes = Arrays.asList("7", "47", "39");

    /**
     * Stored in onCreateView from the container argument.
     */
    public ViewGroup container;
    /**
     * This and the view fields below are looked up in onCreateView and stay null before it runs.
     */
    public TextView codeSentText;
    public TextView countdownText;
    public TextView createInfoText;
    public LinearLayout phoneNumberFrame;
    public DefocusableEditText phoneNumberField;
    public DefocusableEditText verificationCodeField;
    public TextView countryCodeText;
    public LinearLayout startCallbackButton;
    public LinearLayout registerButton;
    public LinearLayout sendCodeButton;
    public TableRow verificationCodeSection;
    /**
     * Created in onCreateView; onPause and onResume call it, so they rely on onCreateView having
     * run first.
     */
    public SignUpByNumberHandler signUpHandler;
    /**
     * The single step state for the fragment, shared by the timer, the lifecycle methods and the
     * listeners.
     */
    public StepController stepController = new StepController();
    /**
     * Replaced whenever step 2 or 7 is applied; null until then.
     */
    public ResendTimer countDownTimer;
    /**
     * The host activity, cast in onAttach.
     */
    public IndexChangedListener listener;

    /**
     * True when the host intent's action asks to update the phone number or isUpdatingNumber says
     * so; passed to the handler when registration starts from the create dialog.
     */
    public boolean updatingNumber = false;

    /**
     * Number and region from the "registration_number_extra" argument; with none given, step 1
     * falls back to the SIM number and onViewCreated skips country selection.
     */
    public String extraNumber = "";
    public String extraRegion = "";

    @Override
    public int getLayoutResId() {
        return R.layout.registration_activity_number;
    }

    /**
     * Always false here, so updatingNumber depends only on the intent action.
     */
    public boolean isUpdatingNumber() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    /**
     * Builds the display form "+", code, space, raw digits; a code of "7" and raw number "9123456"
     * give "+7 9123456".
     */
    public String formatNumber(RegistrationNumber number) {
        return new StringBuilder("+").append(number.countryCode).append(" ").append(number.rawNumber).toString();
    }

    /**
     * Copies the raw number and ISO country from the bundled RegistrationNumber and returns true
     * only when both the bundle and that entry exist; otherwise the extras keep their previous
     * values.
     */
    public final boolean readArguments(Bundle data) {
        if (data != null) {
            RegistrationNumber number = data.getParcelable("registration_number_extra");
            if (number != null) {
                extraNumber = number.rawNumber;
                extraRegion = number.countryIso;
                return true;
            }
        }
        return false;
    }

    public void showCreateNumberDialog(RegistrationNumber number) {
        final String numberText = formatNumber(number);
        // onConfirm starts registration for the shown number with the current updatingNumber flag
        // and then cancels the dialog; onDismiss does nothing.
        final DialogCallback callback = new DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog, Object... params) {
                signUpHandler.startRegistration(number, "-2", updatingNumber, null);
                dialog.cancel();
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        };
        Activity activity = this.activity;
        // The number view is looked up in the inflated layout and its text set only when it is
        // found.
        View view = activity.getLayoutInflater().inflate(R.layout.registration_dialog_number_create_ask, null);
        TextView numberView = view.findViewById(R.id.registration_dialog_sms_number);
        if (numberView != null) {
            numberView.setText(numberText);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        builder.setView(view);
        builder.setPositiveButton(activity.getString(R.string.button_yes), new NeutralClickListener(callback));
        builder.setNegativeButton(activity.getString(R.string.button_no), new NegativeClickListener(callback));
        final AlertDialog dialog = builder.show();
        // The dialog window exists once show has returned; it is widened to full width with height
        // following its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement IndexChangedListener; otherwise attaching fails
            // with a ClassCastException naming the activity.
            listener = (IndexChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IOnRegistrationBtnListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.container = container;
        // Keeps the keyboard hidden on open and pans the window instead of resizing it when the
        // keyboard appears.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        String deviceInfo = "ANdorid version: " + android.os.Build.VERSION.RELEASE + ", Device model: " + Build.MANUFACTURER
                + " " + Build.MODEL + ", device Id is: " + countryIso;
        AppLogger.log.info(deviceInfo);

        Intent newIntent = activity.getIntent();
        String action = newIntent.getAction();
        updatingNumber = "action_update_phone_number".equals(action) || isUpdatingNumber();
        // The handler reports back through a RegistrationCallbacks wrapping this fragment, and its
        // preferences are set up with the fragment's countryIso before any step is applied.
        signUpHandler = new SignUpByNumberHandler(activity, new RegistrationCallbacks(this));
        signUpHandler.initPrefs(countryIso);
        phoneNumberField = view.findViewById(R.id.registration_phone_number_value);
        phoneNumberFrame = view.findViewById(R.id.registration_phone_number_frame);
        verificationCodeField = view.findViewById(R.id.verification_code_value);
        countryCodeText = view.findViewById(R.id.registration_country_code_value);
        registerButton = view.findViewById(R.id.registration_register_button);
        sendCodeButton = view.findViewById(R.id.registration_send_code_button);
        startCallbackButton = view.findViewById(R.id.registration_start_callback);
        verificationCodeSection = view.findViewById(R.id.verification_code_section);
        codeSentText = view.findViewById(R.id.registration_code_sent);
        countdownText = view.findViewById(R.id.registration_countdown);
        createInfoText = view.findViewById(R.id.registration_create_info);

        //Process args for extra number
        Bundle args = getArguments();
        // Must come before the first setStep, since step 1 reads extraNumber; the return value is
        // not needed here.
        readArguments(args);

        registerButton.setOnClickListener(new NumberSubmitListener(this));
        sendCodeButton.setOnClickListener(new VerificationCodeClickListener(this));
        // Activated before the first step is applied, because setStep ignores calls while
        // inactive.
        stepController.active = true;
        // The start step comes from the activity's intent, defaulting to 10 when the extra is
        // absent.
        int registrationStep = newIntent.getIntExtra("registration_state_extra", 10);
        stepController.setStep(registrationStep);

        // Focus and editor-action listeners are attached after the first step, so the text set by
        // step 1 is in place before they are.
        phoneNumberField.setOnFocusChangeListener(new FocusChangeListener(this));
        phoneNumberField.setOnEditorActionListener(new NextActionListener(this));
        verificationCodeField.setOnEditorActionListener(new SendActionListener(this));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Deactivating here means timer finishes while paused leave the layout alone; onResume
        // turns it back on.
        stepController.active = false;
        signUpHandler.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        stepController.active = true;

        // Checks the number as currently typed in the field, without normalization.
        signUpHandler.isRegistered(getEnteredPhone());
        try {
            // Starts Play services SMS retrieval so an incoming verification SMS can be picked up;
            // any exception here is logged with a fixed message and resume continues.
            Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
            task.addOnSuccessListener(new IgnoringSuccessListener(this));
            task.addOnFailureListener(new IgnoringFailureListener(this));
        } catch (Exception e) {
            String msgError = "HFProxyActivationCodeInputActivity: Error registering ActivationCode request receiver";
            AppLogger.log.error(msgError);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so extraRegion has already been read from the arguments; with
        // no region, no country is selected here.
        if (extraRegion.length() > 0) {
            selectCountry(extraRegion, false);
        }
    }

    @Override
    public void onCountrySelected(int position, String region) {
        // The region value is shown with a "+" prefix in the country code field.
        countryCodeText.setText("+" + region);
    }

    /**
     * Returns the raw field text as typed; onResume passes it on unchanged.
     */
    public final String getEnteredPhone() {
        return phoneNumberField.getText().toString();
    }
}
