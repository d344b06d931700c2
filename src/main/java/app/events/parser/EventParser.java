package app.events.parser;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;

/**
 * matches decides whether this parser handles a JSON event, and parse then builds its EventData.
 */
public interface EventParser {
    boolean matches(final JSONObject jsonEvent, final boolean groupMessage);
    EventData parse(final JSONObject jsonEvent, final boolean groupMessage);
}
