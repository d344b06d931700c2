/*
 * Declares the callbacks a verification screen receives on top of RegistrationCallbacks: the voice
 * code, voice call progress, errors and rejection, registration parameters for a number, and final
 * login details.
 */
package app.registration.handler;

import app.dialog.RegistrationCallbacks;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;

public interface VerificationView extends RegistrationCallbacks {

	void onVoiceCodeSent(String code);

	void onRegistrationParameters(RegistrationParameters registrationParameters, RegistrationNumber registrationNumber);

	void showVoiceCallPrompt();

	void onVoiceCallStarted();

	void showVoiceCallError(String message);

	void onVoiceCallRejected(String message);

	void onVoiceCallDisabled();

	void onStart();

	void onVoiceCallComplete();

	/**
	 * Unlike the sign-up view's login callback, this one also carries a display name.
	 */
	void onLoginDetails(String username, String password, String displayName, RegistrationNumber registrationNumber);

}
