/*
 * Base class for per-type event factories. notifyEvent, fetchEvent, deleteEvent, queryEvents and
 * sendEvent each look up the AttachmentEventFactory registered in EventFactories.typeFactories
 * under the event's type and pass the call on unchanged. Subclasses override some of these to do
 * local work first, then call getFactory themselves. The class also supplies two helpers for the
 * media factories: a check of the auto-download preference against current connectivity, and a
 * synchronous original-file download that adds its byte count to the event.
 */
package app.events.factory;

import android.content.ContentResolver;
import android.content.Context;

import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.attachement.AttachmentDownloader;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.settings.preference.AutoDownloadPreference;

public abstract class BaseEventFactory implements IEventFactory {

    @Override
    public void notifyEvent(Context context, EventData event, Status status, int statusCode) {
        getFactory(event).notifyEvent(context, event, status, statusCode);
    }

    @Override
    public EventData fetchEvent(ContentResolver contentResolver, EventData postConfirmEvent) {
        return getFactory(postConfirmEvent).fetchEvent(contentResolver, postConfirmEvent);
    }

    @Override
    public void deleteEvent(Context context, EventData event) {
        getFactory(event).deleteEvent(context, event);
    }

    @Override
    public List<EventData> queryEvents(ContentResolver contentResolver, EventData event) {
        return getFactory(event).queryEvents(contentResolver, event);
    }

    @Override
    public void sendEvent(Context context, EventData event) {
        getFactory(event).sendEvent(context, event);
    }

    public boolean isAutoDownloadAllowed(AutoDownloadPreference.Type type) {
        // The first Type constant allows download only on Wi-Fi, and the second allows any
        // internet connection or Wi-Fi. Any other ordinal returns false, so a new constant gets no
        // auto-download until a case is added here.
        switch (type.ordinal()) {
            case 0:
                return VippieApplication.isWifiConnected();
            case 1:
                return VippieApplication.isInternetAvailable() || VippieApplication.isWifiConnected();
        }

        return false;
    }

    /**
     * Blocks until the ORIG download into the event's local file path finishes and returns the
     * downloader's result code. The downloaded length is added to transferredBytes whatever that
     * code is.
     */
    public int downloadImage(Context context, ImageAttachmentEventData event) {
        AttachmentDownloader imageDownloader = new AttachmentDownloader(context, AttachmentDownloader.Type.ORIG,
                event.getLocalFilePath(), event.getLocalName(), event);
        AttachmentDownloader.DownloadResult result = imageDownloader.executeSync();
        int status = result.code;
        event.transferredBytes += result.length;
        return status;
    }

    /**
     * The event's type is boxed and used as the registry key.
     */
    public AttachmentEventFactory getFactory(EventData event) {
        Integer type = event.getType();
        return EventFactories.typeFactories.get(type);
    }

    public AttachmentEventFactory resolveFactory(EventData event) {
        return getFactory(event);
    }

    public boolean isAutoDownload(AutoDownloadPreference.Type type) {
        return isAutoDownloadAllowed(type);
    }

    public int downloadAttachment(Context context, ImageAttachmentEventData event) {
        return downloadImage(context, event);
    }
}
