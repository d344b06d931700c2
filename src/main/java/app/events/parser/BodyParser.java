/*
 * Adds body-level matching and parsing to EventParser, so message text can be tested and decoded
 * apart from its JSON envelope; parseBody writes into the given EventData and returns a body
 * string.
 */
package app.events.parser;

import com.jalvatra.sip.SipUri;

import unique.packagename.events.data.EventData;

public interface BodyParser extends EventParser {

    boolean matchesBody(String mb, boolean groupMessage);
    String parseBody(EventData eventData, String mb, SipUri sipUri, boolean groupMessage);

}
