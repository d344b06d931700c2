/*
 * Registered with the RegistrationPresenter in RegistrationLoginFragment.onCreateView, so it
 * receives the outcomes of the id-and-password login that LoginClickListener starts. Go by the
 * bodies: onLoginDetails completes the login through fragment.onRegistrationSuccess, and
 * onVoiceCallDisabled marks both fields with the wrong user or password error. onVoiceCallStarted
 * reports too many devices, onVoiceCallComplete reports an account that is not activated, and
 * onRetry reports a connection problem. The other callbacks only close the progress dialog, and
 * onStart does nothing.
 */
package app.registration.login;

import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import app.registration.handler.VerificationView;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;

/**
 * Turns id-and-password login results into UI feedback. Each callback posts its UI work through
 * presenter.postIfAttached instead of touching views directly. Every callback dismisses the
 * progress dialog opened by LoginClickListener, so the dialog never stays up after a result
 * arrives.
 */
public class RegistrationCallbackHandler implements VerificationView {

    /**
     * Fragment whose presenter, fields and progress dialog the callbacks use.
     */
    private final RegistrationLoginFragment fragment;

    public RegistrationCallbackHandler(RegistrationLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRegistrationCompleted() {
        // Only closes the progress dialog; no message is shown.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
            }
        };
        fragment.presenter.postIfAttached(task, "onUnknownError");
    }

    @Override
    public void onVoiceCodeSent(String voiceNumberOfCountry) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
            }
        };
        fragment.presenter.postIfAttached(task, "onUsedEmail");
    }

    @Override
    public void showVoiceCallPrompt() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
            }
        };
        fragment.presenter.postIfAttached(task, "onEnd");
    }

    @Override
    public void onVoiceCallStarted() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                // The app name inserted into the too-many-devices message comes from the
                // org.webrtc library's R class.
                Toast.makeText(
                        fragment.activity,
                        fragment.getString(
                                R.string.registration_too_many_devices, fragment.getString(org.webrtc.R.string.app_name)),
                        Toast.LENGTH_LONG).show();
            }
        };
        fragment.presenter.postIfAttached(task, "onTooManyDevices");
    }

    @Override
    public void onRegistrationParameters(RegistrationParameters registrationResult, RegistrationNumber registrationNumber) {
        // The registration parameters and number are ignored; only the dialog closes.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
            }
        };
        fragment.presenter.postIfAttached(task, "onWaitingForActivation");
    }

    @Override
    public void onVoiceCallDisabled() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                // Both fields get the same error, and focus moves to the login field so the user
                // starts re-entering there.
                fragment.emailField.setError(
                        fragment.getString(R.string.registration_wrong_user_pass));
                fragment.passwordField.setError(
                        fragment.getString(R.string.registration_wrong_user_pass));
                fragment.emailField.requestFocus();
            }
        };
        fragment.presenter.postIfAttached(task, "onWrongUserPass");
    }

    @Override
    public void onVoiceCallRejected(String callee) {
        // The callee argument is unused; only the dialog closes.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
            }
        };
        fragment.presenter.postIfAttached(task, "onUsedVippieId");
    }

    @Override
    public void onRetry() {
        Runnable showToastRunnable = new Runnable() {
            @Override
            public void run() {
                // Connection-problem toast, shown after the dialog closes.
                fragment.dismissProgressDialog();
                Toast.makeText(fragment.activity,
                        fragment.getText(R.string.registration_problem_with_internet_connection),
                        Toast.LENGTH_LONG)
                        .show();
            }
        };
        fragment.presenter.postIfAttached(showToastRunnable, "onConnectionError");
    }

    @Override
    public void onLoginDetails(String login, String password, String calleeName, RegistrationNumber registrationNumber) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                // Passes the received login, password, calleeName and number unchanged to the
                // fragment.
                fragment.onRegistrationSuccess(
                        login, password, calleeName, registrationNumber);
            }
        };
        fragment.presenter.postIfAttached(task, "onAccount");
    }

    @Override
    public void showVoiceCallError(String errorMessage) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
            }
        };
        fragment.presenter.postIfAttached(task, "onWrongEmail");
    }

    @Override
    public void onVoiceCallComplete() {
        Runnable showToastRunnable = new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                // Not-activated toast, shown after the dialog closes.
                Toast.makeText(fragment.activity,
                        fragment.getText(R.string.registration_not_activated),
                        Toast.LENGTH_LONG)
                        .show();
            }
        };
        fragment.presenter.postIfAttached(showToastRunnable, "onNotActivated");
    }

    /**
     * Empty, so unlike the other callbacks it leaves the progress dialog open.
     */
    @Override
    public void onStart() {

    }
}
