/*
 * Models an event whose text contains a link. data1 keeps the whole text and data2 the first URL
 * that HtmlTextFormatter.URL_PATTERN finds in it. getUrl and getTitle read the stored URL, and
 * re-extract it from the text when none is stored.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.jalvatra.sip.SipFormattedUri;

import app.util.StringHelpers;

import java.util.UUID;
import java.util.regex.Matcher;

import app.events.ui.HtmlTextFormatter;

public class LinkEventData extends EventData {

    /**
     * @param url - the entire url link
     * @return EventData object
     */
    public static EventData create(SipFormattedUri displayName, String url) {
        // Created in state 0 with the current time, plus a six-character id cut from a random UUID
        // string.
        EventData data = new LinkEventData(displayName, StringHelpers.nowMillis(), 0, url);
        data.confId = UUID.randomUUID().toString().substring(2, 8);
        return data;
    }

    public LinkEventData() {
    }

    public LinkEventData(EventData data) {
        super(data);
    }

    public LinkEventData(Cursor cursor) {
        super(cursor);
    }

    public LinkEventData(SipFormattedUri displayName, long eventTime, int eventState, String data1) {
        super(displayName, eventTime, eventState);
        subType = 7;
        data.put("data1", data1);
        // data2 is null when the text contains no match.
        String data2 = extractUrl(data1);
        data.put("data2", data2);
    }

    public final String extractUrl(String url) {
        // Only the first match counts, and group 1 of the pattern is returned, not the whole
        // match; null means no URL was found.
        final Matcher matcher = HtmlTextFormatter.URL_PATTERN.matcher(url); //get the first found match

        if (matcher.find()) {
            return matcher.group(1);
        }

        return null;
    }

    public String getDescription() {
        return getDataValue("data3");
    }

    public String getCaption() {
        return getDataValue("data5");
    }

    public String getUrl() {
        // Falls back to scanning data1 when data2 is empty, so the URL can be recovered from the
        // text alone; the result can still be null.
        return TextUtils.isEmpty(getDataValue("data2")) ? extractUrl(getDataValue("data1")) : getDataValue("data2");
    }

    @Override
    public String getTitle() {
        return getUrl();
    }

    @Override
    public String getText() {
        return getDataValue("data1");
    }
}
