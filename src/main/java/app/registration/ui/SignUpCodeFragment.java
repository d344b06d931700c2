/*
 * Runs the verification-code screen for a number passed in the fragment arguments. It shows where
 * the text was sent and focuses the PIN field with the keyboard open. The code goes to the
 * activity's presenter once four characters are entered, or when the keyboard's send action fires.
 * The request-call and resend buttons delegate to listeners that read the public
 * registrationNumber field, and each resume asks the presenter whether the raw number is
 * registered.
 */
package app.registration.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;
import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;

public class SignUpCodeFragment extends Fragment {

    public static final int DEFAULT_VALUE = 0;

    public PinEntryEditText pinEntry;
    public RegistrationNumber registrationNumber;

    /**
     * Shows a progress dialog only if the activity has none stored, then passes the typed code and
     * number to the presenter. Does nothing when the fragment is not in a SignUpActivity.
     */
    public static void submitCode(SignUpCodeFragment fragment, RegistrationNumber registrationNumber) {

        if (fragment.getActivity() instanceof SignUpActivity) {
            SignUpActivity activity = (SignUpActivity) fragment.getActivity();

            String code = fragment.pinEntry.getText().toString();

            if (activity.progressDialog == null)
                activity.progressDialog = ProgressDialog.show(activity,
                        activity.getText(R.string.profile_progress_title),
                        activity.getText(R.string.please_wait));

            // verify the entered code
            activity.presenter.sendCodeDelayed(registrationNumber, code, false);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sign_up_code_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from unregistering is only logged, so it does not interrupt the pause.
        try {
            getActivity().getContentResolver().unregisterContentObserver(null);
        } catch (Exception e) {
            AppLogger.log.info("HFProxyActivationCodeInputActivity: Error unregistering ActivationCode request receiver");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on registrationNumber having been set in onViewCreated, which the fragment
        // lifecycle runs before onResume.
        if (getActivity() instanceof SignUpActivity) {
            SignUpActivity activity = (SignUpActivity) getActivity();
            String rawNumber = registrationNumber.rawNumber;
            activity.presenter.isRegistered(rawNumber);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold a RegistrationNumber under this key; a null bundle or missing
        // entry throws a NullPointerException here or at the first field read below.
        this.registrationNumber = getArguments().getParcelable("KEY_REGISTRATION_NUMBER");

        view.findViewById(R.id.request_a_call).setOnClickListener(new RequestCallClickListener(this));
        view.findViewById(R.id.resend_a_code).setOnClickListener(new ResendCodeClickListener(this));
        // The prepared number is shown with a plus in front, so "4915112345678" appears as
        // "+4915112345678" in the message.
        String preparedNumber = "+" + registrationNumber.preparedNumber;
        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(getString(R.string.sign_up_a_text_message_has_sent_to, preparedNumber));

        pinEntry = (PinEntryEditText) view.findViewById(R.id.code);
        pinEntry.requestFocus();
        InputMethodManager imm = (InputMethodManager) pinEntry.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(pinEntry, 0);
        pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence pin) {
                // Only a four-character PIN submits here; other lengths are ignored.
                if (pin.length() == 4) submitCode(SignUpCodeFragment.this, SignUpCodeFragment.this.registrationNumber);
            }
        });

        pinEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The send action submits whatever has been typed, whatever its length, and
                // returns true to consume the action; other actions return false and get default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    submitCode(SignUpCodeFragment.this, SignUpCodeFragment.this.registrationNumber);

                    handled = true;
                }
                return handled;
            }
        });


    }
}
