package app.attachment.upload;

import unique.packagename.events.data.EventData;

/**
 Binds event data and its upload request body to a progress listener.
 */
public final class EventBinding implements AttachmentUploader.FileRequestBody.ProgressListener {

    /**
     * Pairs the upload body with its event, so progress on that body can be tied to the event.
     */
    public final AttachmentUploader.FileRequestBody callback;
    public final EventData eventData;

    public EventBinding(AttachmentUploader.FileRequestBody callback, EventData eventData) {
        this.callback = callback;
        this.eventData = eventData;
    }
}
