/*
 * Represents a chat event carrying a file, with its details in the data map: data4 the URI, data5
 * the name, data3 the extension, data6 the MIME type, and the byte count in size. Attachment type
 * and subType are 6. fromFileInfo builds a new one with a random confId, cloneWith also copies the
 * file stored under the remote name, and toReplayJson describes the file as EventFileMeta JSON.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvatra.sip.SipFormattedUri;

import app.util.StringHelpers;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import events.json.EventFileMeta;
import unique.packagename.events.json.MetadataReplay;
import unique.packagename.util.StorageUtils;

public class FileEventData extends ImageAttachmentEventData {

    public FileEventData() {
    }

    public FileEventData(Cursor cursor) {
        super(cursor);
    }

    public FileEventData(EventData data) {
        super(data);
    }

    /**
     * subType 6 is the same value getAttachmentType returns; the file details go in with data.put,
     * not putData.
     */
    public FileEventData(SipFormattedUri sipFormattedUri, long timestamp, int direction, StorageUtils.FileInfo info) {
        super(sipFormattedUri, timestamp, direction, "");

        this.subType = 6;

        data.put("data4", info.uri.toString());
        data.put("data5", info.name);
        data.put("data3", info.extension);
        data.put("data6", info.mimeType);
        size = info.size;
    }

    /**
     * Direction 0 and the time from StringHelpers.nowMillis(). dirty starts at 1, so a first save
     * without reset stores 2, and confId is six characters taken from a random UUID.
     */
    public static FileEventData fromFileInfo(SipFormattedUri sipFormattedUri, StorageUtils.FileInfo info) {
        FileEventData data = new FileEventData(sipFormattedUri, StringHelpers.nowMillis(), 0, info);
        data.dirty = 1;
        data.confId = UUID.randomUUID().toString().substring(2, 8);
        return data;
    }

    @Override
    public EventData cloneWith(String number, String displayName, int type) {
        FileEventData clone = (FileEventData) super.cloneWith(number, displayName, type);

        if (TextUtils.isEmpty(getLocalName())) {
            try {
                if (!TextUtils.isEmpty(getRemoteName())) {
                    clone.setRemoteName(Long.toString(new Date().getTime()));
                    StorageUtils.copyFileByPath(getRemoteName(), clone.getRemoteName());
                }
            } catch (IOException e) {
                clone.data.put("data2", "");
                Log.e("FileEventData", "", e);
            }
        }
        return clone;
    }

    @Override
    public int getAttachmentType() {
        return 6;
    }

    @Override
    public String getMimeType() {
        return getDataValue("data6");
    }

    @Override
    public String getFileExtension() {
        return getDataValue("data3");
    }

    @Override
    @Deprecated
    public String getRemoteThumbPath() {
        return super.getRemoteThumbPath();
    }

    @Override
    @Deprecated
    public String getLocalThumbPath() {
        return super.getLocalThumbPath();
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    @Override
    public EventData newInstance() {
        return new FileEventData();
    }

    public String getFileUriString() {
        return getDataValue("data4");
    }

    /**
     * Falls back to getPath() when data4 is empty.
     */
    public Uri getFileUri() {
        String uriString = getFileUriString();
        if (TextUtils.isEmpty(uriString)) {
            uriString = getPath();
        }
        return Uri.parse(uriString);
    }

    /**
     * Always returns JSON, unlike the base class which returns "" without a replay: file name,
     * size and content type are always set, and replyTo only when there is a replay.
     */
    @Override
    public String toReplayJson() {
        EventFileMeta eventFileMeta = new EventFileMeta();
        eventFileMeta.fileName = getDataValue("data5");
        eventFileMeta.size = size;
        eventFileMeta.contentType = getDataValue("data6");
        if (replay != null) {
            eventFileMeta.replyTo = new MetadataReplay();
            eventFileMeta.replyTo.replayId = replay.confId;
        }

        Gson gson = new Gson();
        return gson.toJson(eventFileMeta);
    }
}
