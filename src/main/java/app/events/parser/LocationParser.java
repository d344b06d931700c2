/*
 * Recognises location bodies of the form ~[LOC J:'...'] with an optional trailing JSON block and
 * stores their entries in EventData with subType 1. parseBody Base64-decodes group 1, reads it as
 * a JSON array of objects and copies the fields to data keys. The reply id in group 2 is read in a
 * separate try block, so a JSON error in the location data still lets the label be set.
 */
package app.events.parser;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.jalvatra.sip.SipUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.data.EventData;

public class LocationParser extends BaseParser implements BodyParser {
	/**
	 * One pattern serves both matching and parsing: group 1 is the Base64 text and group 2 the
	 * optional trailing {...} block.
	 */
	public static final Pattern MATCH_PATTERN = Pattern.compile("~\\[LOC\\sJ:\\'(.*)\\'\\](?:(\\{.*\\}))?", Pattern.DOTALL);

	public LocationParser() {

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
		eventData.subType = 1;
		Matcher matcher = MATCH_PATTERN.matcher(mb);
		if(matcher.find()) {
			try {
				byte[] decode = Base64.decode(matcher.group(1),
						Base64.NO_WRAP);
				// The decoded bytes become a String in the platform default charset.
				String locationStr = new String(decode);
				//Set location information
				JSONArray locationOBJ = new JSONArray(locationStr);
				// Each element is either a zoom entry holding "z" or a place entry. Later elements
				// overwrite keys that earlier ones wrote, so with two place entries the last one
				// wins.
				for(int i = 0; i < locationOBJ.length(); ++i) {
					JSONObject jobj = locationOBJ
							.getJSONObject(i);
					if (jobj.has("z")) {
						final String zoom = jobj.getString("z");
						eventData.data.put("data3", zoom);
					} else {
						if (jobj.has("d")) {
							eventData.data.put("data4", jobj
									.getString("d"));
						}
						// In a place entry, "la" is required: getString throws JSONException and
						// ends the loop, keeping what was already stored. "lo", "n", "u" and "a"
						// default to empty strings.
						eventData.data.put("data1", jobj
								.optString("lo"));
						eventData.data.put("data2", jobj
								.getString("la"));
						eventData.data.put("data5", jobj
								.optString("n"));
						eventData.data.put("data6", jobj
								.optString("u"));
						eventData.data.put("data7", jobj
								.optString("a"));
					}
				}

			} catch (JSONException e) {
				Log.e("LocationEventData", "", e);
			}
			try {
				if (!TextUtils.isEmpty(matcher.group(2))) {
					String replayId = parseReplayText(matcher.group(2));
					if (!TextUtils.isEmpty(replayId)) {
						eventData.label = replayId;
					}
				}
			} catch(NumberFormatException e) {
				Log.e("ImageAttachmentParser", "AttachmentManager error parsing attachments", e);
			}
		}
		return mb;
	}
}
