/*
 * Receives the results of the phone-number login started through SignUpByNumberHandler, which
 * RegistrationLoginFragment.onCreateView wires to this handler, and turns them into UI work on the
 * shared fragment. Each callback that does anything wraps its view code in a Runnable and hands it
 * to fragment.presenter.postIfAttached with a label string. The first step of each such Runnable
 * closes the progress dialog that LoginClickListener opened. A handled result shows a toast or
 * dialog, passes credentials to fragment.onRegistrationSuccess, or moves the user to
 * SingleActivityRegistration and finishes the login task; the remaining callbacks are empty.
 */
package app.registration.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cloudphone.xwebphone.R;

import app.dialog.ApplyClickListener;
import app.dialog.CloseClickListener;
import app.dialog.DialogCallback;
import app.registration.handler.RegistrationView;
import unique.packagename.registration.fragment.SingleActivityRegistration;
import unique.packagename.registration.signup.data.RegistrationNumber;

public class ActivationCallbackHandler implements RegistrationView {

    /**
     * Shared fragment whose presenter, activity, progress dialog and registrationNumber field the
     * callbacks read.
     */
    private final RegistrationLoginFragment fragment;

    public ActivationCallbackHandler(RegistrationLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFeedbackSent(boolean isSuccessfull) {

    }

    @Override
    public void onNumberChanged() {
        // Closes the dialog and then shows a fixed English toast text rather than a string
        // resource.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                Toast.makeText(fragment.activity, "Badly deactivated account error", Toast.LENGTH_LONG).show();
            }
        };
        fragment.presenter.postIfAttached(runnable, "onConnectionError");
    }

    @Override
    public void onTooManyAttempts() {

    }

    @Override
    public void onRegistrationCompleted() {

    }

    @Override
    public void onRegistrationStarted(RegistrationNumber registrationNumber) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
            }
        };
        // Only the dialog dismissal goes through postIfAttached; the activity launch and
        // finishAffinity below run immediately on the calling thread.
        fragment.presenter.postIfAttached(runnable, "onSmsPending");

        // Sends the fragment's registrationNumber field, which LoginClickListener sets before
        // starting the phone login thread, instead of the callback's own registrationNumber
        // argument.
        fragment.activity.startActivity(new Intent(fragment.activity, SingleActivityRegistration.class)
                .putExtra("registration_type_extra", 1)
                .putExtra("registration_number_extra", fragment.registrationNumber)
                .putExtra("registration_state_extra", 2));
        // finishAffinity closes this activity and the activities beneath it in the task that share
        // its affinity, so Back cannot return to the login screen.
        fragment.activity.finishAffinity();
    }

    @Override
    public void onRegistrationResumed(RegistrationNumber registrationNumber) {

    }

    @Override
    public void onBadCode() {

    }

    @Override
    public void onRegistrationPending() {

    }

    @Override
    public void onVerificationRequested() {

    }

    @Override
    public void onNumberInvalid() {

    }

    @Override
    public void onNumberRejected(RegistrationNumber registrationNumber) {

    }

    @Override
    public void onResponseCode() {

    }

    @Override
    public void onNumberBlocked(RegistrationNumber registrationNumber) {

    }

    @Override
    public void onNumberBanned() {

    }

    @Override
    public void onNumberUnavailable() {

    }

    @Override
    public void onCredentialsReceived(String username, String password, RegistrationNumber registrationNumber) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                // Passes an empty string as the third argument, in the position where
                // RegistrationCallbackHandler.onLoginDetails passes calleeName.
                fragment.onRegistrationSuccess(
                        username, password, "", registrationNumber);
            }
        };
        fragment.presenter.postIfAttached(runnable, "onConnectionError");
    }

    @Override
    public void onCodePending() {

    }

    @Override
    public void onRetry() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                // Connection-problem toast, shown after the dialog closes.
                Toast.makeText(fragment.activity,
                        fragment.getText(R.string.registration_problem_with_internet_connection),
                        Toast.LENGTH_LONG)
                        .show();
            }
        };
        fragment.presenter.postIfAttached(runnable, "onConnectionError");
    }

    @Override
    public void onLoginSucceeded(String value, String password, RegistrationNumber registrationNumber) {

    }

    @Override
    public void onRegistrationTested(Boolean isError, RegistrationNumber registrationNumber) {

    }

    @Override
    public void onRateLimited(RegistrationNumber registrationNumber) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                Activity activity = fragment.activity;
                // Example: a preparedNumber of 48600100200 is displayed as +48600100200.
                String formattedNumber = "+" + registrationNumber.preparedNumber;
                // Yes relaunches SingleActivityRegistration with the same type extra and the
                // callback's number but no state extra, then finishes the task's activities;
                // dismissing the dialog does nothing.
                DialogCallback callback = new DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog, Object... params) {
                        fragment.activity.startActivity(new Intent(fragment.activity, SingleActivityRegistration.class)
                                .putExtra("registration_type_extra", 1)
                                .putExtra("registration_number_extra", registrationNumber));
                        fragment.activity.finishAffinity();
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }

                };

                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.registration_dialog_number_create_ask, null);
                TextView messageTextView = (TextView) dialogView.findViewById(R.id.registration_dialog_sms_number);
                // With the null check the dialog still appears, just without the number, if the
                // inflated layout lacks that view.
                if (messageTextView != null) messageTextView.setText(formattedNumber);

                AlertDialog resendNumberDialog = new AlertDialog.Builder(activity, R.style.DialogTheme)
                        .setView(dialogView)
                        .setPositiveButton(activity.getString(R.string.button_yes), new ApplyClickListener(callback))
                        .setNegativeButton(activity.getString(R.string.button_no), new CloseClickListener(callback))
                        .show();
                // Stretches the shown dialog to full screen width while its height follows its
                // content.
                resendNumberDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        fragment.presenter.postIfAttached(runnable, "onNoAccountError");
    }
}
