package unique.packagename.attachement;

import org.greenrobot.eventbus.EventBus;

import unique.packagename.events.data.EventData;

/**
 * One progress snapshot for an event's attachment transfer, sent out by post().
 */
public class Progress {
	
	public enum AttachmentSizeType {THUMBNAIL, FULL}
	public enum State {SUCCESSFUL, FAILED, UPDATE, UNKNOWN}
	
	public AttachmentSizeType sizeType;
	public State state;
	public int percent;
	public long total;
	public long done;
	public final String key;
	public final boolean isPrivate;
	
	// Define to which event this update belongs, required to update views correctly
	public long eventId;
	public int eventType;
	public int mediaKind;
	
	/**
	 * Whole kilobytes rounded down, e.g. 1536 bytes gives 1.
	 */
	public int getDoneKb() {
		return (int) (((double) done) / 1024);
	}
	
	/**
	 * number is accepted but not stored. ofUpdate passes event.isIncoming() as isPrivate.
	 */
	public Progress(
			final long eventId,
			final int eventType,
			final int mediaKind,
			final String number,
			final boolean isPrivate,
            final String key) {
		super();
		this.key = key;
		this.isPrivate = isPrivate;
		this.eventId = eventId;
		this.eventType = eventType;
		this.mediaKind = mediaKind;
	}
	
	/**
	 * Creates an update progress instance for the specified event.
	 * 
	 * @param sizeType Attachment size type.
	 * @param event Event the attachment belongs to.
	 * @param done Bytes processed so far.
	 * @param total Total bytes.
	 */
	public static Progress ofUpdate(
			final AttachmentSizeType sizeType,
			final EventData event,
			final long done,
			final long total) {

		// The thread name is used when the event has a thread, otherwise the display name.
		String key = event.thread != null
				? event.thread.name
				: event.displayName;

		final Progress result = new Progress(
				event.eventId,
				event.getType(),
				event.subType,
				event.number,
				event.isIncoming(),
				key
		);

		result.sizeType = sizeType;

		// Basic properties
		result.state = Progress.State.UPDATE;
		result.total = total;
		result.done = done;

		// Derived properties
		
		// Processed percent value. Avoid divided by zero issue.
		if (result.total == 0) {
			result.percent = 0;
		} else {
			// Computed in double and truncated, e.g. 512 of 2048 bytes gives 25. If done exceeds
			// total, the result is above 100.
			result.percent = (int) (done * 100.0 / total);
		}

		
		return result;
	}

	public void post() {
		EventBus.getDefault().post(this);
	}
}
