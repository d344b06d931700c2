package app.events.parser;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;

/**
 * matches2 decides whether this parser handles a JSON event, and parse then builds its EventData.
 */
public interface EventParser {
    boolean matches2(final JSONObject jsonEvent, final boolean groupMessage);
    EventData parse(final JSONObject jsonEvent, final boolean groupMessage);
}
