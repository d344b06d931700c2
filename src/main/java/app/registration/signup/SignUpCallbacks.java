/*
 * Turns registration and verification events into UI feedback for SignUpActivity. Every callback
 * with a body posts its work with runOnUiThread, so toasts, dialogs and activity calls happen on
 * the main thread. onStart opens a progress dialog that showVoiceCallPrompt later cancels.
 * onRegistrationParameters opens the activation dialog whose confirm leads to showParameters, and
 * onLoginDetails finishes the login through the activity. Most other callbacks only show a toast,
 * while onVoiceCallStarted and onRegistrationCompleted do nothing.
 */
package app.registration.signup;

import android.app.ProgressDialog;
import android.view.WindowManager;
import android.widget.Toast;

import app.registration.handler.VerificationView;

import app.device.CommonUtils;

import com.cloudphone.xwebphone.R;

import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;

public class SignUpCallbacks implements VerificationView
{

    public final SignUpActivity activity;

    /**
     * Set by onStart and cleared by showVoiceCallPrompt; both touch it only inside runOnUiThread,
     * so access stays on the main thread.
     */
    public ProgressDialog progressDialog;

    public SignUpCallbacks(SignUpActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onVoiceCodeSent(String username)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(activity, activity.getText(R.string.registration_used_email), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void showVoiceCallPrompt()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The null and isShowing checks let this run with no dialog open; resetting the
                // field to null makes a repeated call a no-op.
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.cancel();
                }
                progressDialog = null;
            }
        });
    }

    @Override
    public void onVoiceCallStarted()
    {

    }

    @Override
    public void onRegistrationParameters(final RegistrationParameters parameters, final RegistrationNumber number)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Once shown, the dialog is stretched to full screen width, with its height
                // wrapping the content.
                CommonUtils.createActivationDialog(activity, new ConfirmDialogListener(activity, parameters, number)).show()
                           .getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    @Override
    public void onRegistrationCompleted() {

    }

    @Override
    public void onVoiceCallDisabled()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(activity, activity.getText(R.string.registration_wrong_user_pass), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onVoiceCallRejected(String username)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The message is formatted with the app name string as its argument.
                String name = activity.getString(R.string.registration_used_vippie_id, activity.getString(org.webrtc.R.string.app_name));
                Toast.makeText(activity, name, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onRetry()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // onRetry only informs the user; no retry is started here.
                Toast.makeText(activity, activity.getText(R.string.registration_problem_with_internet_connection), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onLoginDetails(final String username, final String password, final String countryCode, final RegistrationNumber phone)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(activity, activity.getText(R.string.registration_activated_account), Toast.LENGTH_LONG).show();
                // The credentials and phone go straight to the activity, which completes the login
                // after the toast is queued.
                activity.completeLogin(username, password, countryCode, phone);
            }
        });
    }

    @Override
    public void onStart()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The returned dialog is kept so that showVoiceCallPrompt can cancel it.
                progressDialog = ProgressDialog.show(activity, activity.getText(R.string.profile_progress_title), activity.getText(R.string.registration_loging_in));
            }
        });
    }

    @Override
    public void showVoiceCallError(final String username)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(activity, activity.getText(R.string.registration_incorrect_email), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onVoiceCallComplete()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Progress is hidden through the activity rather than through the progressDialog
                // field.
                activity.hideProgress();
                Toast.makeText(activity, activity.getText(R.string.registration_not_activated), Toast.LENGTH_LONG).show();
            }
        });
    }

}
