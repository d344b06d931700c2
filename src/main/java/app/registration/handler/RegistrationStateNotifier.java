package app.registration.handler;

/**
 * Carries the listener that a state check reports to.
 */
public class RegistrationStateNotifier {

	/**
	 * This class contains the state of the registration on a specific point
	 * in time, with a description of what is currently taking place, and
	 * the code returned by the server to indicate this.
	 */
	public class State {
		/**
		 * -1 with the message "error" marks a failed request rather than a server code.
		 */
		public int code;
		public String message;

		/**
		 * State is an inner class, so callers create it as notifier.new State(...).
		 */
		public State(String messageFromServer, int codeFromServer) {
			code = codeFromServer;
			message = messageFromServer;
		}

		@Override
		public String toString() {
			return new StringBuilder("registration state: ")
					.append(code).append(" ").append(message).toString();
		}
	}

	public RegistrationStateListener listener;

	public RegistrationStateNotifier(RegistrationStateListener listener) {
		this.listener = listener;
	}

}
