/*
 * Implements VerificationView by turning each registration event into feedback on the fragment:
 * toasts for errors, an activation dialog, and a progress dialog around login. Most handlers hand
 * their UI work to presenter.postIfAttached with a tag instead of touching views directly.
 * onLoginDetails is the exception and runs on the calling thread. onStart and showVoiceCallPrompt
 * share progressDialog as a pair: the first shows it, the second cancels and clears it.
 */
package app.registration.login;

import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import app.device.CommonUtils;
import unique.packagename.registration.id.RegistrationFragment;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import app.registration.handler.VerificationView;

public class RegistrationCallbacks implements VerificationView {
	/**
	 * Set by onStart and cleared by showVoiceCallPrompt; null while no login progress is shown.
	 */
	public ProgressDialog progressDialog;
	public final RegistrationFragment fragment;

	public RegistrationCallbacks(RegistrationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRegistrationParameters(final RegistrationParameters registrationParameters, RegistrationNumber number) {
		fragment.presenter.postIfAttached(new Runnable() {

			@Override
			public void run() {

				final String username = registrationParameters.username;
				final String password = registrationParameters.password;


				// setLayout is applied to the window of the dialog returned by show, making it
				// full width and as tall as its content. The username and password are handed to
				// the listener.
				CommonUtils.createActivationDialog(fragment.activity,
						new ActivationDialogListener(fragment, username, password)).show()
						.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}, "onWaitingForActivation");
	}

	@Override
	public void onVoiceCallStarted() {

	}

	@Override
	public void onVoiceCallRejected(String vippieId) {
		fragment.presenter.postIfAttached(new Runnable() {

			@Override
			public void run() {
				// The message formats registration_used_vippie_id with the app name taken from
				// org.webrtc resources; the vippieId argument does not appear in it.
				String errMessage = fragment.getString(
						R.string.registration_used_vippie_id,
						fragment.getString(org.webrtc.R.string.app_name));
				Toast.makeText(fragment.activity, errMessage, Toast.LENGTH_LONG).show();
			}
		}, "onUsedVippieId");
	}

	@Override
	public void onVoiceCodeSent(String email) {

		fragment.presenter.postIfAttached(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(fragment.activity, fragment.getText(R.string.registration_used_email), Toast.LENGTH_LONG);
				toast.show();
			}
		}, "onUsedEmail");
	}

	@Override
	public void onVoiceCallComplete() {

	}

	@Override
	public void showVoiceCallError(String email) {
		fragment.presenter.postIfAttached(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(fragment.activity, fragment.getText(R.string.registration_incorrect_email), Toast.LENGTH_LONG);
				toast.show();
			}
		}, "onWrongEmail");
	}


	@Override
	public void showVoiceCallPrompt() {
		fragment.presenter.postIfAttached(new Runnable() {

			@Override
			public void run() {
				// Cancels only a dialog still on screen, and clears the field either way so a
				// later onStart begins from null.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				progressDialog = null;
			}
		}, "onEnd");
	}


	@Override
	public void onRetry() {
		fragment.presenter.postIfAttached(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(fragment.activity, fragment.getText(R.string.registration_problem_with_internet_connection), Toast.LENGTH_LONG);
				toast.show();
			}
		}, "onConnectionError");
	}

	@Override
	public void onVoiceCallDisabled() {
		fragment.presenter.postIfAttached(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(fragment.activity, fragment.getText(R.string.registration_wrong_user_pass), Toast.LENGTH_LONG);
				toast.show();
			}
		}, "onWrongUserPass");
	}

	@Override
	public void onLoginDetails(String displayName, String username, String password, RegistrationNumber registrationNumber) {
		// Runs without postIfAttached, so it reaches the fragment on whatever thread delivers the
		// callback. The user data is saved after the toast is shown.
		String activationMessage = fragment.getActivatedAccountMessage();
		Toast toast = Toast.makeText(fragment.activity, activationMessage, Toast.LENGTH_LONG);
		toast.show();
		fragment.saveUserData(displayName, username, password, registrationNumber);
	}

	@Override
	public void onRegistrationCompleted() {

	}

	@Override
	public void onStart() {
		fragment.presenter.postIfAttached(new Runnable() {

			@Override
			public void run() {
				// Stores the shown dialog so showVoiceCallPrompt can cancel it later.
				progressDialog = ProgressDialog.show(fragment.activity,
						fragment.getText(R.string.profile_progress_title),
						fragment.getText(R.string.registration_loging_in));
			}
		}, "onStart");
	}
}
