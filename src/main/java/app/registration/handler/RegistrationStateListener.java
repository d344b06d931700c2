package app.registration.handler;

/**
 * Receives state-check results. RegistrationStateCheck calls it on its own worker thread.
 */
public interface RegistrationStateListener {
	/**
	 * Reports the current state of the registration process to implementers
	 * of this interface.
	 * @param key the key that identifies the registration process in the backend.
	 * @param registrationState the state indicating what is currently happening
	 *                in the registration.
	 */
	void onStateChanged(String key, RegistrationStateNotifier.State registrationState);
}
