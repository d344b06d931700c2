/*
 * Abstract base type with no members or behaviour of its own.
 */
package app.sip.registration;

public abstract class SipComponent {
}
