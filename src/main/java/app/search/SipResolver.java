/*
 * resolve formats the number, then returns "sip_not_found" whichever branch is taken.
 */
package app.search;

import o.a.sip.PhoneNumbers;

public class SipResolver {
    public synchronized String resolve(String number) {
        return PhoneNumbers.formatForDisplay(number).equals(null) ? "sip_not_found" : "sip_not_found";
    }
}
