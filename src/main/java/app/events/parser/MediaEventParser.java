/*
 * Parses a line whose "s" field is "v": base parsing first, then isNew from "new" (0 if absent),
 * type 2, "cd" into data1 and "mid" into data2. Missing strings become empty strings through
 * optString.
 */
package app.events.parser;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;

public class MediaEventParser extends BaseParser {

	@Override
	public boolean matches(JSONObject parsedLine, boolean omitStored) {
		return "v".equals(parsedLine.optString("s"));
	}

	@Override
	public EventData parse(JSONObject parsedLine, boolean omitStored) {
		EventData event = super.parse(parsedLine, omitStored);
		event.isNew = parsedLine.optInt("new");
		event.type = 2;
		
		String cacheId = parsedLine.optString("cd");
		event.data.put("data1", cacheId);
		
		String messageId = parsedLine.optString("mid");
		event.data.put("data2", messageId);
		
		return event;
	}

}
