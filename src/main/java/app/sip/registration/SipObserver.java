/*
 * Joins Callback and the registration listener callbacks into one type.
 */
package app.sip.registration;

import app.core.Callback;

public interface SipObserver extends Callback, SipClient.RegistrationListener {
}
