package app.push;

/**
 * Receives the result of a push token registration.
 */
public interface PushCallback {
}
