/*
 * Shared base for the JSON event parsers. parse creates a plain EventData and fills the fields
 * every event carries; subclasses either extend parse or call fillCommon on their own EventData
 * subtype. fillCommon reads keys with the opt getters, so a missing key yields 0 or an empty
 * string instead of an exception. The two Gson helpers decode the {...} blocks that body parsers
 * cut out of message text, and parseDirection maps "sb" to the direction code used by the
 * subclasses.
 */
package app.events.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.util.Date;

import events.json.EventFileMeta;
import app.util3.AppConfig;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public abstract class BaseParser implements EventParser {

    @Override
    public EventData parse(final JSONObject jsonEvent, final boolean groupMessage) {
        EventData eventData = new EventData();
        fillCommon(eventData, jsonEvent);
        return eventData;
    }

    /**
     * Returns the same instance it was given, after setting id, number, direction, name
     * visibility, sent time, star and delete flags.
     */
    public EventData fillCommon(EventData eventData, JSONObject jsonEvent) {
        eventData.sourceId = jsonEvent.optInt("id");
        eventData.number = MyFirebaseMessagingService.MessagingUtils.stripKnownPrefix(jsonEvent.optString("rs"));
        int direction = parseDirection(jsonEvent.optString("sb"));
        eventData.direction = direction;
        // The name is shown only when "sn" is exactly "on"; any other value or a missing key hides
        // it, and then "dn" is never read.
        boolean hideName = !"on".equals(jsonEvent.optString("sn"));
        eventData.hideName = hideName;
        String sdt = jsonEvent.optString("sdt");
        // A date that isoUtcFormat cannot parse leaves the timestamp at 0.
        long timestamp = 0;
        try {
            final Date sentDate = AppConfig.isoUtcFormat.parse(sdt);
            timestamp = sentDate.getTime();
        } catch (ParseException ignored) {
        }
        eventData.timestamp = timestamp;
        int status = jsonEvent.optInt("fs");
        eventData.isStar = status;
        int finalStatus = jsonEvent.optInt("fd");
        eventData.isDeleted = finalStatus;
        if (!eventData.hideName) {
            String dn = jsonEvent.optString("dn");
            eventData.withDisplayName(dn);
        }
        return eventData;
    }

    /**
     * The argument is decoded directly as JSON into EventFileMeta. The result is "" for null
     * input, malformed JSON or a missing replyTo; otherwise replyTo.replayId is returned as is,
     * which may itself be null, so callers test it with TextUtils.isEmpty.
     */
    public String parseReplayText(String replayB64) {
        String parsedReplay = "";
        if (replayB64 == null) {
            return parsedReplay;
        }
        try {
            final Gson gsonBuilder = new GsonBuilder().create();
            final EventFileMeta chatAttachmentData = gsonBuilder.fromJson(replayB64, EventFileMeta.class);
            if (chatAttachmentData != null && chatAttachmentData.replyTo != null) {
                parsedReplay = chatAttachmentData.replyTo.replayId;
            }
        } catch (JsonSyntaxException e) {
        }
        return parsedReplay;
    }

    /**
     * Returns null for null input and for malformed JSON; a parse failure is logged together with
     * the input text.
     */
    public EventFileMeta parseMetadata(String chars) {
        if (chars == null) {
            return null;
        }
        EventFileMeta data = null;
        try {
            final Gson gsonBuilder = new GsonBuilder().create();
            data = gsonBuilder.fromJson(chars, EventFileMeta.class);
        } catch (JsonSyntaxException e) {
            Log.e("EventDataParser", "parseMetadataJson cannot parse json from:" + chars + " exception:" + e.getMessage());
        }
        return data;
    }

    /**
     * Only the exact value "in" gives 1; any other value, including the empty string from a
     * missing key, gives 0.
     */
    public int parseDirection(String sb) {
        if ("in".equals(sb)) {
            return 1;
        }
        return 0;
    }

}
