package app.registration.handler;

import app.dialog.RegistrationCallbacks;
import unique.packagename.registration.signup.data.RegistrationNumber;

/**
 * Callbacks for the number sign-up flow. SignUpByNumberHandler and its threads call most of these
 * from worker threads, not the main thread.
 */
public interface RegistrationView extends RegistrationCallbacks {

	void onTooManyAttempts();

	void onVerificationRequested();

	void onNumberChanged();

	void onLoginSucceeded(String username, String password, RegistrationNumber registrationNumber);

	/**
	 * true when the state check returns code 0, false for codes 4 and 6.
	 */
	void onRegistrationTested(Boolean successful, RegistrationNumber registrationNumber);

	void onNumberRejected(RegistrationNumber registrationNumber);

	void onNumberBanned();

	void onRegistrationPending();

	void onBadCode();

	void onCredentialsReceived(String username, String password, RegistrationNumber registrationNumber);

	void onNumberInvalid();

	/**
	 * Called before the specific callback for every numeric step-two response.
	 */
	void onResponseCode();

	void onNumberUnavailable();

	void onCodePending();

	void onFeedbackSent(boolean successful);

	/**
	 * @param registrationNumber the phone number used in the registration.
	 */
	void onRegistrationStarted(RegistrationNumber registrationNumber);

	/**
	 * Called by startRegistration when the saved state for the number is 202 and the code is "-2".
	 */
	void onRegistrationResumed(RegistrationNumber registrationNumber);

	/**
	 * @param registrationNumber the phone number used in the registration.
	 */
	void onRateLimited(RegistrationNumber registrationNumber);

	void onNumberBlocked(RegistrationNumber registrationNumber);


}
