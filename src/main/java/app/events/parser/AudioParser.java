/*
 * Recognises audio attachment bodies and copies their fields into an EventData. matches takes the
 * "mb" string of a JSON event and hands it to matchesBody, which requires the whole body to fit
 * MATCH_PATTERN. parseBody then sets subType 4 and uses PARSE_PATTERN to pull out the attachment
 * id and an optional trailing JSON block, which BaseParser.parseMetadata decodes.
 */
package app.events.parser;

import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.sip.SipUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import events.json.EventFileMeta;

import unique.packagename.events.data.EventData;

public class AudioParser extends BaseParser implements BodyParser {
	public static final Pattern MATCH_PATTERN = Pattern.compile("~\\[.*type:\\'2\\'.*\\].*");
	/**
	 * Group 1 captures the RID value, group 2 the ext value and group 3 an optional trailing {...}
	 * block.
	 */
	public static final Pattern PARSE_PATTERN = Pattern.compile("~\\[ATT\\sRID:\\'(.*)\\'\\stype:\\'2\\'\\sext:\\'(.*)\\'\\](?:(\\{.*\\}))?");

	public AudioParser() {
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
		eventData.subType = 4;
		Matcher matcher = PARSE_PATTERN.matcher(mb);
		if(matcher.find()) {
			try {
				final String attId = matcher.group(1);
				eventData.data.put("data1", attId);
				// Metadata is decoded only when the trailing block is present; parseMetadata
				// returns null for malformed JSON, which the next check covers.
				if (!TextUtils.isEmpty(matcher.group(3))) {
					EventFileMeta fileMeta = parseMetadata(matcher.group(3));
					if (fileMeta != null) {
						// duration is compared with null, so it is a boxed value; a block without
						// it leaves data4 unset rather than writing "0".
						if (fileMeta.duration != null) {
							final int duration = fileMeta.duration;
							final String durationStr = Integer.toString(duration);
							eventData.data.put("data4", durationStr);
						}
						// A non-empty reply id becomes the event label.
						if (fileMeta.replyTo != null
								&& !TextUtils.isEmpty(fileMeta.replyTo.replayId)) {
							eventData.label = fileMeta.replyTo.replayId;
						}
					}
				}
			} catch(NumberFormatException e) {
				Log.e("AudoAtachmentDataParser", "AttachmentManager error parsing attachments", e);
			}
		}
		return mb;
	}
}
