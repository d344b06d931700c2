/*
 * Parses a line whose "s" field is "s" into a new EventData, without base parsing: "id" goes to
 * sourceId, "mb" to data1, and type is set to -1.
 */
package app.events.parser;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;

public class TextEventParser extends BaseParser {

	@Override
	public boolean matches(JSONObject parsedLine, boolean omitStored) {
		return parsedLine.optString("s").equals("s");
	}

	@Override
	public EventData parse(JSONObject parsedLine, boolean omitStored) {
		EventData event = new EventData();
		event.sourceId = parsedLine.optInt("id");
		String messageBody = parsedLine.optString("mb");
		event.data.put("data1", messageBody);
		event.type = -1;
		return event;
	}
}
