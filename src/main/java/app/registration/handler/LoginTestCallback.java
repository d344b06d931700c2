/*
 * Maps each polled registration state code to a view outcome. Code 0 reports a successful test, 4
 * and 6 report a failed one, and 9, 11 and 15 report a pending code. Any other code queues the
 * next state check.
 */
package app.registration.handler;

import unique.packagename.registration.signup.data.RegistrationNumber;

import app.logging.AppLogger;

/**
 * Keeps track of the registration process by receiving state updates
 * from the server.
 */
public class LoginTestCallback implements RegistrationStateListener {

    public final SignUpByNumberHandler handler;
    public final RegistrationNumber number;
    public final String code;

    public LoginTestCallback(SignUpByNumberHandler handler, final RegistrationNumber number, final String code) {
        this.handler = handler;
        this.number = number;
        this.code = code;
    }

    @Override
    public void onStateChanged(String key, RegistrationStateNotifier.State registrationState) {
        AppLogger.log.info("Registration test: " + key + " " + registrationState.toString());
        switch (registrationState.code) {
            case 0:
                handler.view.onRegistrationTested(true, number);
                break;
            case 4:
            case 6:
                handler.view.onRegistrationTested(false, number);
                break;
            case 9:
            case 11:
            case 15:
                handler.view.onCodePending();
                break;
            default:
                // This includes the -1 that RegistrationStateCheck reports when its request
                // throws; polling then stops only once scheduleRetry's total wait cap is passed.
                handler.scheduleRetry();
                break;
        }
    }

}
