/*
 * Turns each outcome reported by the registration presenter into UI changes on the shared
 * fragment. These include closing the progress dialog opened by the click listeners, moving the
 * step controller, showing toasts, reopening the create-number dialog, or finishing with saved
 * credentials. Outcomes that need another attempt hand the number back through
 * showCreateNumberDialog, while onLoginSucceeded ends the flow through saveUserData. The label
 * passed as the second argument to postIfAttached differs from the method's own name in all but
 * onFeedbackSent.
 */
package app.registration.changenumber;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;


import com.cloudphone.xwebphone.R;

import app.dialog.TextInputClickListener;
import app.registration.handler.RegistrationView;

import androidx.appcompat.app.AlertDialog;

import unique.packagename.registration.number.RegistrationFragment;
import unique.packagename.registration.signup.data.RegistrationNumber;

/**
 * Presenter result handler. Every callback except onRegistrationResumed and onRateLimited does its
 * UI work through presenter.postIfAttached, and most begin by dismissing the progress dialog.
 */
public class RegistrationCallbacks implements RegistrationView {
    /**
     * Shared with the click listeners; its presenter, step controller and progress dialog are the
     * state these callbacks act on.
     */
    public final RegistrationFragment fragment;

    public RegistrationCallbacks(RegistrationFragment registrationFragment) {
        this.fragment = registrationFragment;
    }

    @Override
    public void onRegistrationStarted(RegistrationNumber number) {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                // Dismissing first keeps the spinner from sitting over the step change.
                fragment.dismissProgressDialog();
                // Step 2 is also reached from onRegistrationTested on success and from
                // onResponseCode.
                fragment.stepController.setStep(2);
            }
        }, "onSmsPending");
    }

    @Override
    public void onRegistrationPending() {
        fragment.presenter.postIfAttached(
                new Runnable() {
                    @Override
                    public void run() {
                        fragment.dismissProgressDialog();
                        Toast.makeText(fragment.activity,
                                fragment.getText(R.string.registration_callback_started),
                                Toast.LENGTH_LONG).show();
                        // The toast comes first, then step 7; this is the only callback that
                        // selects step 7.
                        fragment.stepController.setStep(7);
                    }
                }, "onCallbackStarted");
    }

    @Override
    public void onNumberBlocked(final RegistrationNumber number) {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                Toast.makeText(fragment.activity,
                        fragment.getText(R.string.registration_too_many_sms_request_from_the_same_device),
                        Toast.LENGTH_LONG).show();
                fragment.showCreateNumberDialog(number);
            }
        }, "onTooManySmsRequests");
    }

    @Override
    public void onNumberRejected(final RegistrationNumber number) {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                // Unlike onNumberBlocked, no toast precedes the dialog.
                fragment.showCreateNumberDialog(number);
            }
        }, "onBlacklistedNumberSmsSentError");
    }

    @Override
    public void onNumberBanned() {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                // Toast only, and the step stays where it was, as in onTooManyAttempts,
                // onNumberChanged, onNumberInvalid, onRetry, onCodePending, onBadCode and
                // onNumberUnavailable.
                fragment.dismissProgressDialog();
                Toast.makeText(fragment.activity,
                        fragment.getText(R.string.registration_already_exist_number),
                        Toast.LENGTH_LONG).show();
            }
        }, "onAlreadyExistNumberError");
    }

    @Override
    public void onTooManyAttempts() {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                Toast.makeText(fragment.activity,
                        fragment.getText(R.string.registration_too_many_authorisation_attempts),
                        Toast.LENGTH_LONG).show();
            }
        },"onTooManyAuthorizationAttempts");
    }

    @Override
    public void onNumberChanged() {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                Toast.makeText(fragment.activity,
                        "Badly deactivated account error",
                        Toast.LENGTH_LONG).show();
            }
        }, "onBadlyDeactivatedAccount");
    }

    @Override
    public void onNumberInvalid() {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                // Uses the resource-id overload of makeText, which loads the string itself.
                Toast.makeText(fragment.activity, R.string.registration_try_in_hour, Toast.LENGTH_LONG)
                        .show();
            }
        }, "onApiErrorSmsSentError");
    }

    @Override
    public void onRetry() {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                Toast.makeText(fragment.activity,
                        fragment.getText(R.string.registration_problem_with_internet_connection),
                        Toast.LENGTH_LONG).show();
            }
        }, "onConnectionError");
    }

    @Override
    public void onCodePending() {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                Toast.makeText(fragment.activity, R.string.registration_wrong_number,
                        Toast.LENGTH_LONG).show();
            }
        }, "onWrongNumberSmsSentError");
    }

    @Override
    public void onRegistrationTested(final Boolean success, final RegistrationNumber number) {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                // Both paths dismiss the progress dialog; success moves to step 2. On
                // failure the create-number dialog is shown for the same number.
                if (success) {
                    fragment.dismissProgressDialog();
                    fragment.stepController.setStep(2);
                } else {
                    fragment.dismissProgressDialog();
                    fragment.showCreateNumberDialog(number);
                }
            }
        }, "onSmsState");
    }

    @Override
    public void onRegistrationResumed(RegistrationNumber number) {
        // Not wrapped in postIfAttached, so this must be called on the UI thread because it builds and
        // shows a dialog directly.
        fragment.dismissProgressDialog();
        // The positive button is wired through TextInputClickListener, which receives emailField
        // and the FeedbackDialogListener bound to this number; no negative button is set.
        Activity activity = fragment.activity;
        FeedbackDialogListener feedbackDialogListener = new FeedbackDialogListener(fragment, number);
        // The EditText is created in code and forms the whole dialog body; its hint is the only
        // prompt besides the title.
        EditText emailField = new EditText(activity);
        emailField.setHint(activity.getString(R.string.registration_feedback_email_hint));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        builder.setPositiveButton(R.string.button_ok, new TextInputClickListener(feedbackDialogListener, emailField));
        AlertDialog dialog = builder.create();
        dialog.setTitle(activity.getString(R.string.registration_feedback_sending));
        dialog.setView(emailField);
        // The window is sized after create and before show; -1 and -2 give full width and content
        // height.
        dialog.getWindow().setLayout(-1, -2);
        dialog.show();
    }

    @Override
    public void onResponseCode() {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                // Same as onRegistrationStarted: close the progress dialog and go to step 2.
                fragment.stepController.setStep(2);
            }
        }, "onAccountActivationError");
    }

    @Override
    public void onVerificationRequested() {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                // Only closes the progress dialog, with no message; onRegistrationCompleted does
                // the same.
                fragment.dismissProgressDialog();
            }
        }, "onUnknownError");
    }

    @Override
    public void onBadCode() {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                Toast.makeText(fragment.activity,
                        fragment.getText(R.string.registration_wrong_authorisation_code),
                        Toast.LENGTH_LONG).show();
            }
        }, "onWrongAuthorizationCode");
    }

    @Override
    public void onNumberUnavailable() {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                Toast.makeText(fragment.activity,
                        fragment.getText(R.string.registration_already_assigned_number),
                        Toast.LENGTH_LONG).show();
            }
        }, "onAlreadyAssignedNumberError");
    }

    @Override
    public void onCredentialsReceived(final String userName,
                                      final String password,
                                      final RegistrationNumber number) {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                // Hands off to the fragment's success path with an empty e-mail, without the
                // activation toast that onLoginSucceeded shows.
                fragment.onRegistrationSuccess(userName, password, "", number);
            }
        }, "onAccountAlreadyExists");
    }

    @Override
    public void onRegistrationCompleted() {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
            }
        }, "onUnknownError");
    }

    @Override
    public void onLoginSucceeded(final String userName,
                                 final String password,
                                 final RegistrationNumber number) {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                // The message comes from the fragment, so ChangeNumberFragment's override is what
                // appears. saveUserData then stores the credentials, and in ChangeNumberFragment
                // it also removes the fragment.
                String message = fragment.getActivatedAccountMessage();
                Toast.makeText(fragment.activity, message, Toast.LENGTH_LONG).show();
                // saveUserData gets an empty e-mail, matching the one passed in
                // onCredentialsReceived.
                fragment.saveUserData(userName, password, "", number);
            }
        }, "onAccountActivated");
    }

    /**
     * Does nothing: nothing is posted, no dialog changes and no message is shown.
     */
    @Override
    public void onRateLimited(RegistrationNumber number) {

    }

    @Override
    public void onFeedbackSent(final boolean result) {
        fragment.presenter.postIfAttached(new Runnable() {
            @Override
            public void run() {
                // Does not touch the progress dialog; it only picks the thank-you or the error
                // toast according to result.
                Toast toast;
                if (result) {
                    toast = Toast.makeText(fragment.activity, fragment.getText(R.string.registration_we_will_get), Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(fragment.activity, fragment.getText(R.string.registration_we_will_get_error), Toast.LENGTH_LONG);
                }
                toast.show();
            }
        }, "onFeedbackSent");
    }
}
