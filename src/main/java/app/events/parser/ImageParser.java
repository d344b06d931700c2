/*
 * Recognises type '0' attachment bodies and copies the id, extension and caption into EventData
 * with subType 2. The reply id comes from an optional trailing JSON block through
 * BaseParser.parseReplayText, without full metadata decoding.
 */
package app.events.parser;

import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.sip.SipUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;

public class ImageParser extends BaseParser implements BodyParser {
	public static final Pattern MATCH_PATTERN = Pattern.compile("~\\[.*type:\\'0\\'.*\\].*", Pattern.DOTALL);
	/**
	 * Groups are: 1 RID, 2 ext, 3 optional or value, 4 optional caption, 5 optional trailing {...}
	 * block. ext and or accept only word characters and dots.
	 */
	public static final Pattern PARSE_PATTERN = Pattern.compile("~\\[ATT\\sRID:\\'(.*)\\'\\stype:\\'0\\'\\sext:'([\\w\\.]*)\\'(?:\\sor:'([\\w\\.]*)')?(?: caption:\\'(.*)\\')?\\](?:(\\{.*\\}))?", Pattern.DOTALL);

	public ImageParser() {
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
		eventData.subType = 2;
		Matcher matcher = PARSE_PATTERN.matcher(mb);
		if(matcher.find()) {
			try {
				final String attId = matcher.group(1);
				eventData.data.put("data1", attId);
				String ext = matcher.group(2);
				eventData.data.put("data3", ext);
				// Group 4 is null when the header has no caption attribute, and that null is what
				// data.put receives.
				String caption = matcher.group(4);
				eventData.data.put("data5", caption);
				if (!TextUtils.isEmpty(matcher.group(5))) {
					String replayId = parseReplayText(matcher.group(5));
					if (!TextUtils.isEmpty(replayId)) {
						eventData.label = replayId;
					}
				}
			} catch(NumberFormatException e) {
				Log.e("ImageAttachmentDataParser", "AttachmentManager error parsing attachments", e);
			}
		}
		return mb;
	}
}
