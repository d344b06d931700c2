/*
 * Models a video attachment by reusing ImageAttachmentEventData's name and path handling, while
 * overriding the extension to .mp4, the MIME type to video/mp4 and the attachment type to 1. The
 * file constructor reads the clip's duration with MediaMetadataRetriever and stores it in
 * milliseconds under data4. Thumbnails still come out as thumb_ names ending in .jpg, because
 * buildFilePath handles them apart from the extension. toReplayJson serializes the duration, and
 * for a reply the replied event's confId, as EventFileMeta JSON.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvatra.sip.SipFormattedUri;

import events.json.EventFileMeta;
import lombok.SneakyThrows;
import app.util.StringHelpers;

import java.util.UUID;

import unique.packagename.events.EventsContract;
import unique.packagename.events.json.MetadataReplay;

public class VideoAttachmentEventData extends ImageAttachmentEventData {

    /**
     * @param file Local video path
     */
    public static VideoAttachmentEventData create(SipFormattedUri displayName, String file) {
        VideoAttachmentEventData data = new VideoAttachmentEventData(displayName, StringHelpers.nowMillis(), 0, file);
        data.confId = UUID.randomUUID().toString().substring(2, 8);
        return data;
    }

    public VideoAttachmentEventData() {
    }

    public VideoAttachmentEventData(EventData data) {
        super(data);
    }

    public VideoAttachmentEventData(Parcel p) {
        super(p);
    }

    public VideoAttachmentEventData(Cursor cursor) {
        super(cursor);
    }

    @SneakyThrows
    public VideoAttachmentEventData(SipFormattedUri displayName, long eventTime, int eventState, String file) {
        // The parent constructor sets the remote name from the path, so the same path rules apply;
        // its subType is overwritten right after.
        super(displayName, eventTime, eventState, file);

        subType = 3;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String durationString;
        try {
            // The file is read here, during construction; @SneakyThrows lets any checked exception
            // pass out of the constructor without being declared.
            retriever.setDataSource(file);
            durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            // Release runs in finally so the retriever's native resources are freed even when
            // reading fails.
            retriever.release();
        }
        // Missing metadata counts as 0, and a value of "95400" is stored as 95400 ms.
        int durationInMs = TextUtils.isEmpty(durationString) ? 0 : Integer.parseInt(durationString);
        data.put("data4", Integer.toString(durationInMs));
    }

    @Override
    public String getCaption() {
        return getDataValue("data5");
    }

    @Override
    public Uri getContentUri() {
        return EventsContract.VideoEvents.CONTENT_URI;
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    public int getDurationMs() {
        return getDataInt("data4");
    }

    @Override
    public int getAttachmentType() {
        return 1;
    }

    @Override
    public String getMimeType() {
       return "video/mp4";
    }

    @Override
    public String getFileExtension() {
        return ".mp4";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VideoAttachmentEventData> CREATOR = new Parcelable.Creator<VideoAttachmentEventData>() {
        public VideoAttachmentEventData createFromParcel(Parcel p) {
            return new VideoAttachmentEventData(p);
        }
        public VideoAttachmentEventData[] newArray(int size) {
            return new VideoAttachmentEventData[size];
        }
    };

    @Override
    public EventData newInstance() {
        return new VideoAttachmentEventData();
    }

    @Override
    public String toReplayJson() {
        EventFileMeta json = new EventFileMeta();
        // The duration is always written, for example 95400 for a clip of 1 min 35.4 s.
        json.duration = getDurationMs();

        String caption = getCaption();
        if (!TextUtils.isEmpty(caption)) {
        }

        if (replay != null) {
            // The local named replay shadows the field, so this.replay refers to the event being
            // replied to.
            MetadataReplay replay = new MetadataReplay();
            replay.replayId = this.replay.confId;
            json.replyTo = replay;
        }

        return new Gson().toJson(json);
    }
}
