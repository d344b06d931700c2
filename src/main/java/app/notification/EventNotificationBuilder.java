/*
 * Abstract base for per-event notification content: subclasses supply the tap intent, title,
 * summary, expanded text and image intent, while getText gives a shared default body built from
 * the event's subtype and its data fields.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Context;

import java.util.Set;

import app.contacts.ui.ContactSelectionMarker;
import app.util3.AttachmentType;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;

public abstract class EventNotificationBuilder {

	public abstract PendingIntent getIntent(final Context context, final Set<androidx.core.util.Pair<String, Integer>> notifiedSipUsers, final EventData eventData);

	public abstract String getBigText(final Context context, final EventData eventData, final Set<androidx.core.util.Pair<String, Integer>> eventDataList, final ContactSelectionMarker contactSelectionMarker);

	public abstract String getTitle(final Context context, final EventData eventData, final ContactSelectionMarker contactSelectionMarker);

	public abstract String getSummary(final Context context, final EventData eventData, final ContactSelectionMarker contactSelectionMarker);

	public String getText(final Context context, final EventData eventData) {
		// The label is looked up for every subtype. Subtype 5 appends a space and data2, and
		// subtype 6 appends data5 with no separator. Subtype 0 ignores the label and returns data1
		// alone, and any other subtype returns just the label.
		final String attachmentLabel = AttachmentType.getAttachmentLabel(context, eventData.subType);
		switch (eventData.subType) {
			case 5: {
				return attachmentLabel + " " + eventData.getDataValue("data2");
			}
			case 6: {
				return attachmentLabel + eventData.getDataValue("data5");
			}
			case 0: {
				return eventData.getDataValue("data1");
			}
			default: {
				return attachmentLabel;
			}
		}
	}

	public abstract PendingIntent getImageIntent(final Context context, final ImageAttachmentEventData eventData);

}
