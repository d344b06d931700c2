/*
 * Turns call events, marked by "s" equal to "c" or "f", into EventData of type 1 with thread data
 * attached. parse builds on BaseParser.parse, reads the "cd" value both as stored text and as a
 * duration, and looks up a contact to name the thread.
 */
package app.events.parser;

import com.jalvatra.contacts.Contact;

import org.json.JSONObject;

import app.device.CommonUtils;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.thread.ThreadData;

public class CallParser extends BaseParser {

    public CallParser() {
    }

    @Override
    public EventData parse(JSONObject jsonEvent, boolean groupMessage) {
        EventData eventData = super.parse(jsonEvent, groupMessage);
        int new_call = jsonEvent.optInt("new");
        eventData.isNew = new_call;
        eventData.type = 1;
        String mc = jsonEvent.optString("cd");
        eventData.data.put("data1", mc);
        // The same "cd" key is read again as an int; optInt gives 0 for a missing or non-numeric
        // value.
        int duration = jsonEvent.optInt("cd");
        int direction = parseDirection(jsonEvent.optString("sb"));
        // Direction 1 with zero duration becomes 2. For example, "sb" "in" with "cd" 0 gives 2.
        // This overwrites the direction that fillCommon already set.
        if (direction == 1 && duration == 0) {
            direction = 2;
        }
        eventData.direction = direction;
        String rs = jsonEvent.optString("rs");
        // The raw "rs" is tested here, not the prefix-stripped number that fillCommon stored.
        if (rs.startsWith("88881")) {
            eventData.subType = -1;
        }
        // When the name is hidden, the raw "rs" value is used as the display name.
        if (eventData.hideName) {
            eventData.withDisplayName(jsonEvent.optString("rs"));
        }


        // A matching contact supplies the thread's name and sort key; otherwise the thread takes
        // the event's display name.
        Contact c = CommonUtils.contactLookup
                .getContactForEvent(eventData, false);
        ThreadData d = null;
        if (c != null)
            d = new ThreadData(eventData, c.name, c.sortKey, null
                    , jsonEvent);
        else {
            d = new ThreadData(eventData, eventData.displayName);
        }

        d.operation = ThreadData.Operation.ONLY_INSERT;

        eventData.thread = d;

        return eventData;
    }

    @Override
    public boolean matches(JSONObject jsonEvent, boolean groupMessage) {
        return "c".equals(jsonEvent.optString("s")) || "f".equals(jsonEvent.optString("s"));
    }
}
