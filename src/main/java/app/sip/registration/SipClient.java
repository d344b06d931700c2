/*
 * Declares the callbacks a registration listener receives from a SIP client, and a checked
 * exception that wraps the cause of a failed transport start.
 */
package app.sip.registration;

public interface SipClient {

    public interface RegistrationListener {
        void onClosed(SipClient sipManagerInterface);

        void onRegistered(SipClient sipManagerInterface);

        void onRegistering(SipClient sipManagerInterface);

        void onStatusChanged(SipClient sipManagerInterface, int newStatus, int previousStatus, String reason);

        void onTransportError(SipClient sipManagerInterface);

        void onUnregistered(SipClient sipManagerInterface);
    }

    class TransportException extends Exception {
        public TransportException(Throwable tr) {
            super(tr);
        }
    }
}
