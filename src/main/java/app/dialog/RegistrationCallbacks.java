/*
 * Callbacks for a completed registration and for a request to retry it.
 */
package app.dialog;

public interface RegistrationCallbacks {
    void onRegistrationCompleted();
    void onRetry();
}
