/*
 * Downloads or uploads video attachment events synchronously before handing them to the factory
 * registered for their type. For deleteEvent, and for sendEvent outside states -2, -1 and 0, the
 * thumbnail is made local first, downloading it if missing. The full video is then fetched when
 * auto-download applies, and the type factory's deleteEvent or sendEvent is called. In sendEvent,
 * state -1 checks the server status, state 0 uploads the video and -2 passes the event on at once.
 * Every download adds its bytes to transferredBytes, and a download that does not return HTTP 200
 * marks the event failed with that code.
 */
package app.events.factory;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.net.HttpURLConnection;

import app.account2.SettingsManagerImpl;
import app.chat.attachment.EventEntry;
import app.chat.attachment.VideoEntry;
import app.events.parser.AttachmentEventParser;
import app.events.parser.BodyParser;
import app.messages.replay.entry.BaseReplayEntry;

import unique.packagename.attachement.AttachmentDownloader;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.settings.preference.AutoDownloadPreference;
import unique.packagename.util.StorageUtils;

public class VideoEventFactory extends BaseEventFactory {

    public static final AttachmentEventParser INSTANCE = new AttachmentEventParser();

    @Override
    public void deleteEvent(final Context context, final EventData event) {
        VideoAttachmentEventData videoEvent = (VideoAttachmentEventData)event;
        File file = new File(videoEvent.getLocalThumbPath());
        // With the thumbnail already on disk, the type factory is called first, and the video
        // download, if any, follows.
        if (file.exists()) {
            AttachmentEventFactory factory = getFactory(videoEvent);
            factory.deleteEvent(context, event);
            if (shouldAutoDownload(videoEvent)) {
                downloadVideo(context, videoEvent);
            }

        } else {
            // A missing thumbnail is fetched. On HTTP 200, auto-download goes straight to
            // downloadVideo, which calls the type factory itself on success; otherwise the type
            // factory is called now. Any other status, e.g. 404, fails the event with "404".
            int status = downloadThumbnail(context, videoEvent);
            if (status == HttpURLConnection.HTTP_OK) {
                if (shouldAutoDownload(videoEvent)) {
                    downloadVideo(context, videoEvent);
                } else {
                    AttachmentEventFactory factory = getFactory(videoEvent);
                    factory.deleteEvent(context, event);
                }

            } else {
                videoEvent.markFailed(context, Integer.toString(status));
            }
        }
    }

    @Override
    public BodyParser getSender() {
        return INSTANCE;
    }

    @Override
    public void sendEvent(final Context context, final EventData event) {

        VideoAttachmentEventData videoEvent = (VideoAttachmentEventData)event;

        // Java matches case labels regardless of their order, so the default branch, though
        // written second, runs only for states other than -2, -1 and 0.
        switch (videoEvent.state) {
            case -2:
                AttachmentEventFactory factory = getFactory(videoEvent);
                factory.sendEvent(context, videoEvent);
                break;

            default:
                File file = new File(videoEvent.getLocalThumbPath());
                if (file.exists()) {
                    AttachmentEventFactory factory2 = getFactory(videoEvent);
                    factory2.sendEvent(context, videoEvent);
                    if (shouldAutoDownload(videoEvent)) {
                        downloadVideo(context, videoEvent);
                    }

                } else {
                    int status = downloadThumbnail(context, videoEvent);
                    if (status == HttpURLConnection.HTTP_OK) {
                        if (shouldAutoDownload(videoEvent)) {
                            downloadVideo(context, videoEvent);
                        } else {
                            AttachmentEventFactory factory2 = getFactory(videoEvent);
                            factory2.sendEvent(context, videoEvent);
                        }

                    } else {
                        videoEvent.markFailed(context, Integer.toString(status));
                    }
                }
                break;

            case -1:
                // Without a local name, the event is reset to state 0 and saved, so a later
                // sendEvent takes the upload branch.
                if (TextUtils.isEmpty(videoEvent.getLocalName())) {
                    videoEvent.state = 0;
                    videoEvent.error = "";
                    videoEvent.processTimestamp = 0;
                    videoEvent.save(context, false);
                } else {
                    AttachmentEventFactory factory2 = getFactory(event);
                    // With a local name, the type factory's fetchStatus is asked with the local
                    // name and the number. Status 200 hands the event to onDownloaded, and
                    // anything else fails it with that code.
                    int status2 = factory2.fetchStatus(context, videoEvent.getLocalName(), videoEvent.number);
                    if (status2 == HttpURLConnection.HTTP_OK) {
                        AttachmentEventFactory factory3 = getFactory(event);
                        factory3.onDownloaded(videoEvent, context);
                    } else {
                        videoEvent.markFailed(context, String.valueOf(status2));
                    }
                }
                break;

            case 0:
                if (TextUtils.isEmpty(videoEvent.getLocalName())) {
                   String remoteName = getFactory(event).saveAttachment(context, videoEvent.number,
                          videoEvent.getRemoteFilePath(), "video/mp4", videoEvent.getRemoteThumbPath(), videoEvent);
                    // A response longer than three characters is taken as the server's file name
                    // and stored in data1; a shorter one, e.g. "500", becomes the failure text. On
                    // success both files are renamed from their remote to their local paths and
                    // data2 is cleared. The event is then saved and handed to onDownloaded.
                    if (remoteName.length() > 3) {
                        videoEvent.data.put("data1", remoteName);
                        StorageUtils.renameFile(videoEvent.getRemoteThumbPath(), videoEvent.getLocalThumbPath()); // rename thumb
                        StorageUtils.renameFile(videoEvent.getRemoteFilePath(), videoEvent.getLocalFilePath());
                        videoEvent.data.put("data2", "");
                        videoEvent.error = "";
                        videoEvent.processTimestamp = 0;
                        videoEvent.save(context, false);
                        getFactory(event).onDownloaded(videoEvent, context);
                    } else {
                        videoEvent.markFailed(context, remoteName);
                    }
                } else {
                    // An event that already has a local name skips the upload.
                    getFactory(event).onDownloaded(videoEvent, context);
                }
                break;
        }
    }

    /**
     * Blocks while downloading the THUMB variant named by data1 into the local thumbnail path. No
     * event is passed to the downloader, and the length is added to transferredBytes whatever the
     * result.
     */
    public final int downloadThumbnail(Context context, ImageAttachmentEventData event) {
        AttachmentDownloader thumbDownloader = new AttachmentDownloader(context, AttachmentDownloader.Type.THUMB,
                event.getLocalThumbPath(), event.getDataValue("data1"), null);
        AttachmentDownloader.DownloadResult result = thumbDownloader.executeSync();
        int status = result.code;
        event.transferredBytes += result.length;
        return status;
    }

    /**
     * Full-size videos always download. Otherwise the "settings_key_data_videos" value is parsed
     * as an index into AutoDownloadPreference and checked against current connectivity, and a
     * non-numeric value makes parseInt throw NumberFormatException.
     */
    public final boolean shouldAutoDownload(VideoAttachmentEventData videoEvent) {
        if (videoEvent.isFullSize()) {
            return true;
        } else {
            SettingsManagerImpl instance = SettingsManagerImpl.getInstance();
            String key = instance.settingsStore.settings.get("settings_key_data_videos").value;
            int settingsIndex = Integer.parseInt(key);
            boolean isEnabled = isAutoDownloadAllowed(AutoDownloadPreference.fromIndex(settingsIndex));
            return isEnabled;
        }
    }

    @Override
    public EventData copyEvent(EventData event) {
        return new VideoAttachmentEventData(event);
    }

    @Override
    public EventData createEvent() {
        return new VideoAttachmentEventData();
    }

    @Override
    public BaseReplayEntry getEventDao () {
        // The replay VideoEntry is written fully qualified because the simple name VideoEntry is
        // already imported from app.chat.attachment.
        return new app.messages.replay.entry.VideoEntry();
    }

    @Override
    public EventData fromCursor(Cursor cursor) {
        return new VideoAttachmentEventData(cursor);
    }

    /**
     * An existing local video skips the download and goes straight to the type factory's
     * deleteEvent.
     */
    public final void downloadVideo(Context context, VideoAttachmentEventData videoEvent) {
        File file = new File(videoEvent.getLocalFilePath());
        if (file.exists()) {
            AttachmentEventFactory factory = getFactory(videoEvent);
            factory.deleteEvent(context, videoEvent);

        } else {
            AttachmentDownloader videoDownloader = new AttachmentDownloader(context, AttachmentDownloader.Type.ORIG,
                    videoEvent.getLocalFilePath(), videoEvent.getDataValue("data1"), videoEvent);
            // The ORIG file named by data1 is downloaded synchronously. Its length counts even on
            // failure, and only HTTP 200 reaches the type factory.
            AttachmentDownloader.DownloadResult status = videoDownloader.executeSync();
            videoEvent.transferredBytes += status.length;
            int videoStatus = status.code;
            if (videoStatus == HttpURLConnection.HTTP_OK) {
                AttachmentEventFactory factory = getFactory(videoEvent);
                factory.deleteEvent(context, videoEvent);
            } else {
                videoEvent.markFailed(context, Integer.toString(videoStatus));
            }
        }
    }

    @Override
    public EventEntry getEntry() {
        return new VideoEntry();
    }
}
