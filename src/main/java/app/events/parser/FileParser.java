/*
 * Recognises type '6' attachment bodies and records the attachment id, extension and optional JSON
 * metadata into a FileEventData. matches and matchesBody require the whole body to fit
 * MATCH_PATTERN. parseBody then applies PARSE_PATTERN and BaseParser.parseMetadata, stores name,
 * size and content type, and sets the label from the metadata's reply id.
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
import unique.packagename.events.data.FileEventData;

public class FileParser extends BaseParser implements BodyParser {
	public static final Pattern MATCH_PATTERN = Pattern.compile("~\\[.*type:\\'6\\'.*\\].*", Pattern.DOTALL);
	/**
	 * Group 2 stops at the first quote, so ext cannot contain one. The '.*' after it skips any
	 * further attributes before ']'. Group 3 is an optional trailing {...} block.
	 */
	public static final Pattern PARSE_PATTERN = Pattern.compile("~\\[ATT\\sRID:\\'(.*)\\'\\stype:\\'6\\'\\sext:\\'([^\\']*)\\'.*\\](?:(\\{.*\\}))?", Pattern.DOTALL);

	public FileParser() {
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
		eventData.subType = 6;
		Matcher matcher = PARSE_PATTERN.matcher(mb);
		if(matcher.find()) {
			try {
				// Callers must pass a FileEventData; another subtype fails this cast before
				// anything is stored.
				FileEventData fileEventData = (FileEventData)eventData;
				final String attId = matcher.group(1);
				fileEventData.data.put("data1", attId);
				String ext = matcher.group(2);
				fileEventData.data.put("data3", ext);
				if (!TextUtils.isEmpty(matcher.group(3))) {
					EventFileMeta fileMeta = parseMetadata(matcher.group(3));
					if (fileMeta != null) {
						final String fileName = fileMeta.fileName;
						fileEventData.data.put("data5", fileName);
						// The size is stored as decimal text; for example, 2048 becomes "2048"
						// under the "size" key.
						final long size = fileMeta.size;
						final String sizeStr = Long.toString(size);
						fileEventData.data.put("size", sizeStr);
						final String contentType = fileMeta.contentType;
						fileEventData.data.put("data6", contentType);
						if (fileMeta.replyTo != null
								&& !TextUtils.isEmpty(fileMeta.replyTo.replayId)) {
							eventData.label = fileMeta.replyTo.replayId;
						}
					}
				}
			} catch(NumberFormatException e) {
				Log.e("FileDataParser", "cannot parse data:" + eventData + " from body:" + mb);
			}
		}
		return mb;
	}
}
