/*
 * Checked exception that SipManager2 throws when a wrapper call fails.
 */
package app.sip;

public class SipException extends Exception {
    public SipException(String detailMessage) {
        super(detailMessage);
    }
}
