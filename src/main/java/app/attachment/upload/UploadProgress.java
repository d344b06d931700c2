/*
 * Builds the final Progress events for an upload. Both factories copy the event's id, type,
 * subtype, number and direction, plus the thread name or, without a thread, the display name.
 */
package app.attachment.upload;

import unique.packagename.attachement.Progress;
import unique.packagename.events.data.EventData;

public class UploadProgress extends Progress {
    public UploadProgress(long eventId, int eventType, int mediaType, String callId, boolean isCallIdFromParameters, String accountId) {
        super(eventId, eventType, mediaType, callId, isCallIdFromParameters, accountId);
    }

    /**
     * Sets the state to FAILED and leaves the total and percent at their defaults.
     */
    public static UploadProgress markFailed(AttachmentSizeType sizeType, EventData eventData, String reason) {
        UploadProgress progress = new UploadProgress(eventData.eventId, eventData.getType(), eventData.subType, eventData.number, eventData.isIncoming(), eventData.thread != null ? eventData.thread.name : eventData.displayName);
        progress.state = State.FAILED;
        progress.sizeType = sizeType;
        return progress;
    }

    /**
     * Sets the total to the uploaded size and the percent to 100, since the streaming progress
     * stops short of the last chunk.
     */
    public static UploadProgress markSuccessful(AttachmentSizeType sizeType, EventData eventData, long size) {
        UploadProgress progress = new UploadProgress(eventData.eventId, eventData.getType(), eventData.subType, eventData.number, eventData.isIncoming(), eventData.thread != null ? eventData.thread.name : eventData.displayName);
        progress.total = size;
        progress.percent = 100;
        progress.state = State.SUCCESSFUL;
        progress.sizeType = sizeType;
        return progress;
    }
}
