/*
 * Turns message bodies that contain a web address into LinkEventData with subType 7. matchesBody
 * relies on HtmlTextFormatter's URL and exclude patterns, while parseBody uses this class's own
 * URL_PATTERN. parseBody takes an optional leading JSON block and the first address, stores the
 * full and shortened forms, and returns the address alone as the body.
 */
package app.events.parser;

import android.text.TextUtils;
import android.util.Patterns;

import com.jalvatra.sip.SipUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.events.ui.HtmlTextFormatter;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.LinkEventData;

public class LinkParser extends BaseParser implements BodyParser {
    /**
     * Group 1 is an optional JSON block before the link, group 2 is the whole link. Groups
     * inside WEB_URL shift up by two.
     */
    public static final Pattern URL_PATTERN = Pattern.compile("(\\{.*\\})?.*?(" + Patterns.WEB_URL + ")", Pattern.CASE_INSENSITIVE);

	@Override
	public boolean matches(JSONObject jsonEvent, boolean groupMessage) {
		return matchesBody(jsonEvent.optString("mb"), groupMessage);
	}

	@Override
	public boolean matchesBody(String body, boolean groupMessage) {
		// A body qualifies when HtmlTextFormatter's URL pattern finds an address anywhere and its
		// exclude pattern finds nothing.
		return HtmlTextFormatter.URL_PATTERN.matcher(body).find() && !HtmlTextFormatter.excludePattern.matcher(body).find();
	}

	@Override
	public String parseBody(EventData eventData, String mb, SipUri sipUri, boolean groupMessage) {
		LinkEventData linkEventData = (LinkEventData) eventData;
		linkEventData.subType = 7;
		Matcher matcher = URL_PATTERN.matcher(mb);
		// If URL_PATTERN finds no address, the whole body is stored and returned as the URL.
		String url = mb;
		if(matcher.find()) {
			// Group 1 matches only when a {...} block is followed later by an address.
			if (!TextUtils.isEmpty(matcher.group(1))) {
				String replayId = parseReplayText(matcher.group(1));
				if (!TextUtils.isEmpty(replayId)) {
					linkEventData.label = replayId;
				}
			}
			// Only the first address is kept; text before and after it is left out of the returned
			// body.
			url = matcher.group(2);
		}

		linkEventData.subType = 7;
		linkEventData.data.put("data1", url);
		String shortUrl = linkEventData.extractUrl(url);
		linkEventData.data.put("data2", shortUrl);
		return url;
	}

}
