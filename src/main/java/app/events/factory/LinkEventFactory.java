/*
 * Link events get a web preview before delete and send are passed to the factory registered for
 * their type. When the event has no description, fetchLinkPreview downloads the linked page with
 * Jsoup and takes its title, its meta description and an image. The image is a YouTube thumbnail
 * for youtube or youtu.be URLs that carry a video id, and otherwise the first meta tag whose
 * property ends in ":image". These values are written into the event's data map as data3, data4
 * and data5. The remaining methods build LinkEventData instances and the link-specific parser and
 * view helpers.
 */
package app.events.factory;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.chat.attachment.EventEntry;
import app.chat.attachment.LinkAttachmentBinder;
import app.events.parser.BodyParser;
import app.events.parser.LinkParser;
import app.messages.replay.entry.BaseReplayEntry;
import app.messages.replay.entry.LinkEntry;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.LinkEventData;

public class LinkEventFactory extends BaseEventFactory {

    public static final LinkParser INSTANCE = new LinkParser();

    @Override
    public void deleteEvent(Context context, EventData event) {
        LinkEventData linkEvent = (LinkEventData)event;
        // Only events without a description trigger the network fetch, so an event that already
        // has one is passed on as is.
        if (TextUtils.isEmpty(linkEvent.getDescription())) {
            fetchLinkPreview(linkEvent);
        }

        AttachmentEventFactory factory = getFactory(event);
        factory.deleteEvent(context, linkEvent);
    }

    /**
     * Runs a blocking HTTP request on the calling thread. Only IOException is caught, and in that
     * case data3 falls back to the raw URL.
     */
    public final void fetchLinkPreview(LinkEventData linkEvent) {
        Map<String, String> previewMap = new HashMap<>();
        try {
            String urlString = linkEvent.getUrl();
            if (TextUtils.isEmpty(urlString))
                return;

            if (!urlString.toLowerCase().startsWith("http")) {
                urlString = "http://" + urlString;
            }

            // fetch the page and parse it
            Document doc = Jsoup.connect(urlString).referrer("http://www.google.com")
                    .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2922.0 Safari/537.36")
                    .get();
            Elements titleElms = doc.select("title");
            if (titleElms.size() > 0) {
                String headline = titleElms.get(0).text();
                previewMap.put("title", headline);
            }

            Elements descrElms = doc.select("meta[name=description]");
            if (descrElms.size() > 0) {
                String description = descrElms.get(0).attr("content");
                previewMap.put("description", description);
            }

            // YouTube links get the video thumbnail, other pages their meta image
            Uri argUri = Uri.parse(urlString);
            // The id comes from the v query parameter, or else from the last path segment; for
            // example both watch?v=abc and youtu.be/abc give "abc".
            String videoId = argUri.getQueryParameter("v");
            if (TextUtils.isEmpty(videoId)) {
                videoId = argUri.getLastPathSegment();
            }

            if ((urlString.contains("youtube.") || urlString.contains("youtu.be")) && !TextUtils.isEmpty(videoId)) {
                String videoUrl = "http://img.youtube.com/vi/" + videoId + "/default.jpg";
                previewMap.put("image", videoUrl);

            } else {
                // absUrl resolves a relative content value against the page URL.
                Elements imageTags = doc.select("meta[property$=:image]");
                Element imageTagFirst = imageTags.first();
                if (imageTagFirst != null) {
                    String content = imageTagFirst.absUrl("content");
                    previewMap.put("image", content);
                }
            }

            String title = previewMap.get("title");
            // Without a page title only data3 is written, and it holds the event's original URL
            // rather than the normalised one. With a title, data4 and data5 may receive null when
            // no description or image was found.
            if (TextUtils.isEmpty(title)) {
                title = linkEvent.getUrl();
                linkEvent.data.put("data3", title);
            } else {
                String description = previewMap.get("description");
                linkEvent.data.put("data4", description);
                linkEvent.data.put("data3", title);
                String imageUrl = previewMap.get("image");
                linkEvent.data.put("data5", imageUrl);
            }

        } catch (IOException e) {
            Log.w("LinkEventFa", new StringBuilder("setHeadlineAndDescription cannot parse url:").
                    append(e.getMessage()).toString());
            String usr = linkEvent.getUrl();
            linkEvent.data.put("data3", usr);
        }
    }

    @Override
    public BodyParser getSender() {
        return INSTANCE;
    }

    @Override
    public void sendEvent(Context context, EventData event) {
        LinkEventData linkEvent = (LinkEventData)event;
        // Same preview rule as deleteEvent, after which the send goes to the registered type
        // factory.
        if (TextUtils.isEmpty(linkEvent.getDescription())) {
            fetchLinkPreview(linkEvent);
        }

        AttachmentEventFactory factory = getFactory(event);
        factory.sendEvent(context, linkEvent);
    }

    @Override
    public EventData copyEvent(EventData event) {
        return new LinkEventData(event);
    }

    @Override
    public EventData createEvent() {
        return new LinkEventData();
    }

    @Override
    public BaseReplayEntry getEventDao () {
        return new LinkEntry();
    }

    @Override
    public EventData fromCursor(Cursor cursor) {
        return new LinkEventData(cursor);
    }

    @Override
    public EventEntry getEntry() {
        return new LinkAttachmentBinder();
    }
}
