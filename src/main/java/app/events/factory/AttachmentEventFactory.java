/*
 * Extends the event factory contract with attachment steps: saveAttachment returns a receipt
 * string, fetchStatus returns an integer status, and onDownloaded is the completion hook that the
 * factories call once a transfer is done.
 */
package app.events.factory;

import android.content.Context;

import unique.packagename.events.data.EventData;
import unique.packagename.events.factory.IEventFactory;

public interface AttachmentEventFactory extends IEventFactory {

	String saveAttachment(final Context context, final String number, final String localFilename, final String mimetype, final String thumbnail, final EventData event);

	int fetchStatus(final Context context, final String xferid, final String ticket);

	void onDownloaded(final EventData event, final Context context);
}
