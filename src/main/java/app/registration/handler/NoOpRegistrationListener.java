/*
 * Implements RegistrationView with handlers that do nothing, so it can serve wherever a listener
 * is required but no reaction to registration events is wanted. The only handler with a body,
 * onCredentialsReceived, writes an empty debug log entry and keeps nothing it receives.
 */
package app.registration.handler;

import app.logging.AppLogger;

import unique.packagename.registration.signup.data.RegistrationNumber;

public class NoOpRegistrationListener implements RegistrationView {

    /**
     * The handler argument is accepted but not stored, so the listener holds no reference to it.
     */
    public NoOpRegistrationListener(SignUpByNumberHandler handler) {
    }

    @Override
    public void onNumberChanged() {

    }

    @Override
    public void onNumberInvalid() {

    }

    @Override
    public void onNumberUnavailable() {

    }

    @Override
    public void onNumberBanned() {

    }

    @Override
    public void onBadCode() {

    }

    @Override
    public void onFeedbackSent(boolean success) {

    }

    @Override
    public void onTooManyAttempts() {

    }

    @Override
    public void onRegistrationStarted(RegistrationNumber number) {

    }

    @Override
    public void onRegistrationPending() {

    }

    @Override
    public void onCredentialsReceived(String login, String password, RegistrationNumber number) {
        // Logs an empty message; the received login and password are not written to the log.
        AppLogger.log.debug("");
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onNumberRejected(RegistrationNumber number) {

    }

    @Override
    public void onRegistrationCompleted() {

    }

    @Override
    public void onNumberBlocked(RegistrationNumber number) {

    }

    @Override
    public void onVerificationRequested() {

    }

    @Override
    public void onResponseCode() {

    }

    @Override
    public void onLoginSucceeded(String userName, String password, RegistrationNumber number) {

    }

    @Override
    public void onCodePending() {

    }

    @Override
    public void onRegistrationResumed(RegistrationNumber number) {

    }

    @Override
    public void onRateLimited(RegistrationNumber number) {

    }

    @Override
    public void onRegistrationTested(Boolean result, RegistrationNumber number) {

    }

}
