/*
 * Models an image attachment event whose values live in the inherited data map. Key data1 holds
 * the local file name, data2 the remote name, data5 the caption and data7 the full-size flag.
 * Paths are not stored: the path getters rebuild them through buildFilePath from a name, a prefix
 * and the storage flag. resolvePath prefers the local name over the remote one. getSummary turns
 * the event into the ~[ATT ...] text tag, and cloneWith copies the remote files on disk so a
 * cloned event gets its own files. VideoAttachmentEventData reuses all of this by overriding the
 * extension, MIME type and attachment type.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvatra.sip.SipFormattedUri;

import events.json.EventFileMeta;
import app.logging.AppLogger;
import app.util.StringHelpers;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import unique.packagename.events.EventsContract;
import unique.packagename.util.StorageUtils;

public class ImageAttachmentEventData extends EventData {
    /**
     * Rebuilds an instance through the Parcel constructor, which leaves all reading to EventData.
     */
    public static final Parcelable.Creator<ImageAttachmentEventData> CREATOR = new Parcelable.Creator<ImageAttachmentEventData>() {
        public ImageAttachmentEventData createFromParcel(Parcel p) {
            return new ImageAttachmentEventData(p);
        }
        public ImageAttachmentEventData[] newArray(int size) {
            return new ImageAttachmentEventData[size];
        }
    };

    /**
     * @param file Local picture path
     */
    public static ImageAttachmentEventData create(SipFormattedUri displayName, String file) {
        // Starts in state 0 and is stamped with the current time; the constructor derives the
        // remote name from the file path.
        ImageAttachmentEventData data = new ImageAttachmentEventData(displayName, StringHelpers.nowMillis(), 0, file);
        // The id is six characters cut from a random UUID string, so "1f3a9c0b-..." gives
        // "3a9c0b".
        data.confId = UUID.randomUUID().toString().substring(2, 8);
        return data;
    }

    public ImageAttachmentEventData(SipFormattedUri displayName, long eventTime, int eventState, String file) {
        super(displayName, eventTime, eventState);
        subType = 2;
        if (!TextUtils.isEmpty(file)) {
            // The remote name is the file's base name without folder or extension, so
            // "/pictures/img_01.jpg" gives "img_01". The name must contain a dot after the last
            // slash, otherwise the end index is -1 and substring throws.
            setRemoteName(file.substring(file.lastIndexOf("/") + 1, file.lastIndexOf(".")));
        }
    }

    public ImageAttachmentEventData() {
    }

    public ImageAttachmentEventData(EventData data) {
        super(data);
    }

    public ImageAttachmentEventData(Parcel p) {
        super(p);
    }

    public ImageAttachmentEventData(Cursor cursor) {
        super(cursor);
    }

    public String getMimeType() {
        return "image/jpeg";
    }

    public int getAttachmentType() {
        return 0;
    }

    /**
     * Returns this so calls can be chained. An empty name makes buildFilePath, and so every remote
     * path getter, return an empty path.
     */
    public ImageAttachmentEventData setRemoteName(String remoteName) {
        data.put("data2", remoteName);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLocalName() {
        return getDataValue("data1");
    }

    public String getCaption() {
        return getDataValue("data5");
    }

    public String getLocalFilePath() {
        return buildFilePath("", getLocalName());
    }

    public String getRemoteFilePath() {
        return buildFilePath("", getRemoteName());
    }

    public String getRemoteThumbPath() {
        return buildFilePath("thumb_", getRemoteName());
    }

    public String getRemoteName() {
        return getDataValue("data2");
    }

    public boolean isFullSize() {
        // A missing key reads as false; otherwise the "true" or "false" text written by
        // setFullSize is parsed, and any other text also parses as false.
        return data.get("data7") != null? Boolean.parseBoolean(data.get("data7")) : false;
    }

    @Override
    public Uri getContentUri() {
        return EventsContract.ImageEvents.CONTENT_URI;
    }

    public void setFullSize(boolean fullSize) {
        data.put("data7", Boolean.toString(fullSize));
    }

    @Override
    public String getSummary() {
        // With local name "abc" and caption "hi" the result is ~[ATT RID:'abc' type:'0' ext:'.jpg'
        // or:'0' caption:'hi']; the caption field is left out entirely when the caption is empty.
        if (TextUtils.isEmpty(getCaption())) {
            return String.format(Locale.US, "~[ATT RID:'%s' type:'%d' ext:'%s' or:'%d']",
                    getLocalName(),
                    getAttachmentType(),
                    getFileExtension(),
                    0);
        } else {
            return String.format(Locale.US, "~[ATT RID:'%s' type:'%d' ext:'%s' or:'%d' caption:'%s']",
                    getLocalName(),
                    getAttachmentType(),
                    getFileExtension(),
                    0,
                    getCaption());
        }
    }

    public String getFileExtension() {
        return ".jpg";
    }

    public String getLocalThumbPath() {
        return buildFilePath("thumb_", getLocalName());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    @Override
    public EventData cloneWith(String fileName, String filePath, int fileSize) {
        ImageAttachmentEventData dataClone = (ImageAttachmentEventData) super.cloneWith(fileName, filePath, fileSize);

        // Only an event with no local name but a remote one gets new files; any other clone is
        // returned as EventData.cloneWith built it.
        if (TextUtils.isEmpty(getLocalName())
                && !TextUtils.isEmpty(getRemoteName())) {
            //We're cloning a remote attachment.
            long millis = new Date().getTime();
            // The clone's paths are derived from this name, so a name taken from the current time
            // in milliseconds keeps the copies apart from the source's files.
            dataClone.setRemoteName(Long.toString(millis));
            // A failed copy is logged and the clone's remote name is cleared, so it never points at
            // files that do not exist.
            try {
                // Source paths use this event's remote name and targets use the clone's new one;
                // the thumbnail is copied before the full file.
                StorageUtils.copyFileByPath(getRemoteThumbPath(), dataClone.getRemoteThumbPath());
                StorageUtils.copyFileByPath(getRemoteFilePath(), dataClone.getRemoteFilePath());
            } catch (IOException e) {
                AppLogger.log.debug("ImageAttachmentEventData", e);
                dataClone.setRemoteName("");
            }
        }

        return dataClone;
    }

    /**
     * @param prefix - this is what we prepend to the file name (for example the 'thumb_')
     * @param name - the file name (either local name or remote name)
     */
    public String buildFilePath(String prefix, String name) {
        // No name means no file, so an empty string is returned rather than a path to the bare
        // attachments folder.
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Thumbnails always go to hidden storage with a .jpg suffix, also for videos, so "thumb_"
        // and "img_01" give the hidden attachments folder plus "thumb_img_01.jpg".
        if (prefix.equals("thumb_")) {
            return StorageUtils.getHiddenStoragePath("attachments/")
                    + prefix + name + ".jpg";
        }
        // Any prefix other than "thumb_" is not added to the name. Bit 1 of the inherited flags
        // picks public storage; with flags 0 and name "img_01" the result is the hidden
        // attachments folder plus "img_01.jpg", or "img_01.mp4" in the video subclass.
        if ((flags & 1) == 1) {
            return StorageUtils.getStoragePath("attachments/", StorageUtils.StorageType.PUBLIC) + name + getFileExtension();  //public
        }
        return StorageUtils.getStoragePath("attachments/", StorageUtils.StorageType.HIDDEN) + name + getFileExtension();  //private
    }

    public String getPath() {
        return resolvePath("");
    }

    public String getThumbPath() {
        return resolvePath("thumb_");
    }

    /**
     * @param prefix - either thumb_ or nothing, for example ''.
     */
    public final String resolvePath(String prefix) {
        // The local name is tried first and the remote name only when the local path comes back
        // empty; an empty result means neither name is set.
        String path = buildFilePath(prefix, getLocalName());
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        path = buildFilePath(prefix, getRemoteName());
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        return "";
    }

    @Override
    public String getTitle() {
        // Takes the base name of the resolved path and appends the extension, so a path ending in
        // "/img_01.jpg" gives "img_01.jpg".
        String path = getPath();
        return path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")) + getFileExtension();
    }

    @Override
    public EventData newInstance() {
        return new ImageAttachmentEventData();
    }

    @Override
    public String toReplayJson() {
        String caption = getCaption();
        // A reply carries the replied event's confId, as EventData writes it.
        if (!TextUtils.isEmpty(caption) && replay == null) {
            EventFileMeta json = new EventFileMeta();
            return new Gson().toJson(json);
        }
        return super.toReplayJson();
    }
}
