/*
 * Builds MessageEventData of type 3 from events whose "s" is "m", and decodes plain message text.
 * parse fills the common fields, then derives state and isNew from the direction and the "ms"
 * status. It passes "mb" to parseBody unless the body starts with SIPLINK_COMMAND. parseBody
 * attaches thread data from the contact lookup, sets subType 0, and strips an optional
 * ~[ID|CONF|READ:...] marker and JSON block from the text. matchesBody accepts every body.
 */
package app.events.parser;

import android.text.TextUtils;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.device.CommonUtils;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.MessageEventData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class MessageParser extends BaseParser implements BodyParser {
	/**
	 * Every part is optional, so find succeeds on any string, including an empty one. Group 1 is
	 * the marker kind, 2 its id, 3 a {...} block and 4 the remaining text.
	 */
	public static final Pattern PARSE_PATTERN = Pattern.compile("(?:~\\[(ID|CONF|READ):([0-9a-zA-Z]+)\\])?(?:(\\{.*\\}))?(.*)", Pattern.DOTALL);

	public MessageParser() {
	}

	@Override
	public boolean matches(JSONObject jsonEvent, boolean groupMessage) {
		return "m".equals(jsonEvent.optString("s"));
	}

	@Override
	public EventData parse(JSONObject jsonEvent, boolean groupMessage) {
		// fillCommon is called directly instead of super.parse so that the instance is a
		// MessageEventData.
		MessageEventData eventData = new MessageEventData();

		fillCommon(eventData, jsonEvent);
		eventData.type = 3;
		String mid = jsonEvent.optString("mid");
		eventData.confId = mid;
		String ms = jsonEvent.optString("ms");
		// With no "mid": incoming with "ms" "s" gives state 0 and isNew 1, any other incoming
		// status gives state 2, and outgoing gives state 3.
		if (TextUtils.isEmpty(jsonEvent.optString("mid"))) {
			if (eventData.direction == 1) {
				if (ms.equals("s")) {
					eventData.state = 0;
					eventData.isNew = 1;
				} else {
					eventData.state = 2;
				}
			} else if (eventData.direction == 0) {
					eventData.state = 3;
				}
		} else {
			// With a "mid", the incoming statuses "r", "d" and "s" give states 2, 1 and 0. Only
			// "s" also sets dirty, and an unknown status leaves state and isNew unchanged.
			if (eventData.direction == 1) {
				switch (ms) {
					case "r":
						eventData.state = 2;
						eventData.isNew = 0;
						break;
					case "d":
						eventData.state = 1;
						eventData.isNew = 1;
						break;
					case "s":
						eventData.state = 0;
						eventData.isNew = 1;
						eventData.dirty = 1;
						break;
				}
			} else if (eventData.direction == 0) {
				// Outgoing statuses map one step higher than incoming ones: "r" 3, "d" 2, "s" 1.
				switch (ms) {
					case "r":
						eventData.state = 3;
						break;					
					case "d":
						eventData.state = 2;
						break;
					case "s":
						eventData.state = 1;
						break;
				}
			}
		}

		String body = jsonEvent.optString("mb");

		// Bodies starting with SIPLINK_COMMAND get subType -1 and skip parseBody, so they receive
		// no thread data and no data1.
		if (body.startsWith("SIPLINK_COMMAND")) {
            eventData.subType = -1;		
		} else {
			// sipUri is null here, so parseBody keeps the number and name that fillCommon set.
			parseBody(eventData, body, null, groupMessage);
		}

		return eventData;
	}

	@Override
	public boolean matchesBody(String body, boolean groupMessage) {
		return true;
	}

	@Override
	public String parseBody(EventData eventData, String mb, SipUri sipUri, boolean groupMessage) {
		// A given SIP URI replaces the number and display name before the contact lookup, so the
		// lookup matches on the URI's user.
		if (sipUri != null) {
			eventData.number = MyFirebaseMessagingService.MessagingUtils.stripKnownPrefix(sipUri.getUser());
			eventData.withDisplayName(sipUri.displayName);
		}

		Contact c = null;
		// Without a contactLookup, the thread falls back to the event's display name.
		if (CommonUtils.contactLookup != null)
			c = CommonUtils.contactLookup
				.getContactForEvent(eventData, false);
		if (c != null) {
			ThreadData d = ThreadData.createFromContact(eventData, c);
			d.operation = ThreadData.Operation.ONLY_INSERT;
			eventData.thread = d;
		} else {
			ThreadData d = new ThreadData(eventData, eventData.displayName);
			d.operation = ThreadData.Operation.ONLY_INSERT;
			eventData.thread = d;
		}

		eventData.subType = 0;
		Matcher matcher = PARSE_PATTERN.matcher(mb);
		if(matcher.find()) {
			String sectionData = "";
			String dataType = matcher.group(1);
			// A marker in the body overrides the direction and state that parse derived from "sb"
			// and "ms".
			if("ID".equals(dataType)) {
				eventData.direction = 1;
				eventData.state = 0;
			} else if("CONF".equals(dataType)) {
				eventData.direction = 0;
				eventData.state = 2;
			} else if("READ".equals(dataType)) {
				eventData.direction = 0;
				eventData.state = 3;
			}
			// The marker id replaces the confId taken from "mid"; without a marker, confId is left
			// unchanged.
			if(null != matcher.group(2)) {
				eventData.confId = matcher.group(2);
			}
			final String pureBody = matcher.group(4);
			eventData.data.put("data1", pureBody);
			if(!TextUtils.isEmpty(matcher.group(3))) {
				sectionData = matcher.group(3);
				String replayId = parseReplayText(sectionData);
				if (!TextUtils.isEmpty(replayId)) {
					eventData.label = replayId;
				}
			}
			// The returned body keeps the JSON block but drops the marker. For example,
			// "~[ID:ab12]{...}Hi" returns "{...}Hi", while data1 holds just "Hi".
			return sectionData + matcher.group(4);
		} else {
			eventData.data.put("data1", mb);
		}
		return mb;
	}
}
