/*
 * Recognises type '5' attachment bodies and fills a ContactVCardEventData from them. Both patterns
 * use DOTALL, so multi-line text after the header is captured. parseBody sets subType 5 and passes
 * the text after the optional JSON block to fillFields. It then runs a second search for a {...}
 * block and uses its reply id as the label.
 */
package app.events.parser;

import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.sip.SipUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unique.packagename.events.data.ContactVCardEventData;
import unique.packagename.events.data.EventData;

public class ContactVCardParser extends BaseParser implements BodyParser {
	public static final Pattern MATCH_PATTERN = Pattern.compile("~\\[.*type:\\'5\\'.*\\].*", Pattern.DOTALL);
	/**
	 * Group 1 is the optional {...} block right after the header, and group 2 is everything that
	 * follows it, newlines included.
	 */
	public static final Pattern PARSE_PATTERN = Pattern.compile("~\\[ATT\\sRID:\\'.*\\'\\stype:\\'5\\'\\sext:\\'.*\\'\\](?:(\\{.*\\}))?(.*)", Pattern.DOTALL);
	public static final Pattern JSON_PATTERN = Pattern.compile("(?:(\\{.*\\}))", Pattern.DOTALL);

	public ContactVCardParser() {
	}

	@Override
	public boolean matches(JSONObject jsonEvent, boolean groupMessage) {
		return matchesBody(jsonEvent.optString("mb"), groupMessage);
	}

	@Override
	public boolean matchesBody(String body, boolean groupMessage) {
		return MATCH_PATTERN.matcher(body).matches();
	}

	@Override
	public String parseBody(EventData eventData, String mb, SipUri sipUri, boolean groupMessage) {
		eventData.subType = 5;
		Matcher matcher = PARSE_PATTERN.matcher(mb);
		if(matcher.find()) {
			try {
				// Callers must pass a ContactVCardEventData; any other subtype fails this cast
				// with ClassCastException.
				ContactVCardEventData contactVCardEventData = (ContactVCardEventData) eventData;
				contactVCardEventData.fillFields(matcher.group(2));
			} catch(NumberFormatException e) {
				Log.e("ContactVCardDataParser", "cannot parse data:" + eventData + " from body:" + mb);
			}
		}
		// The JSON search covers the whole body and is greedy with DOTALL, so the block runs from
		// the first '{' to the last '}', even when the text after the header contains braces.
		matcher = JSON_PATTERN.matcher(mb);
		if(matcher.find()) {
			try {
				if (!TextUtils.isEmpty(matcher.group(1))) {
					String replayId = parseReplayText(matcher.group(1));
					if (!TextUtils.isEmpty(replayId)) {
						eventData.label = replayId;
					}
				}
			} catch(NumberFormatException e) {
				Log.e("ContactVCardDataParser", "cannot parse data:" + eventData + " from body:" + mb);
			}
		}
		return mb;
	}
}
