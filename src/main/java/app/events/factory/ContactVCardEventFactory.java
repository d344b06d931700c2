/*
 * Moves contact vCard events through their states. A pending event with a temporary avatar file
 * uploads it. It then rewrites the stored vCard so that it refers to the returned id, renames the
 * file, and saves. A retry either resets the event or checks the transfer status. The other states
 * make sure the attachment file exists, fetching it with downloadVCard if needed, before handing
 * off to the resolved factory.
 */
package app.events.factory;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.chat.attachment.ContactVCardEntry;
import app.chat.attachment.EventEntry;
import app.contacts.vcard.AvatarCustomFieldScribe;
import app.contacts.vcard.ContactIdScribe;
import app.events.parser.BodyParser;
import app.events.parser.ContactVCardParser;
import app.messages.replay.entry.BaseReplayEntry;
import app.messages.replay.entry.TextEntry;

import unique.packagename.attachement.AttachmentDownloader;
import unique.packagename.contacts.vcard.AvatarCustomField;
import unique.packagename.events.data.ContactVCardEventData;
import unique.packagename.events.data.EventData;
import unique.packagename.util.StorageUtils;
import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.io.chain.ChainingTextWriter;

public class ContactVCardEventFactory extends BaseEventFactory {

	public static final ContactVCardParser contactHelper = new ContactVCardParser();

	@Override
	public BaseReplayEntry getEventDao() {
		return new TextEntry();
	}

	@Override
	public EventEntry getEntry() {
		return new ContactVCardEntry();
	}

	@Override
	public EventData createEvent() {
		return new ContactVCardEventData();
	}

	@Override
	public EventData copyEvent(EventData source) {
		return new ContactVCardEventData(source);
	}

	@Override
	public EventData fromCursor(Cursor cursor) {
		return new ContactVCardEventData(cursor);
	}

	@Override
	public BodyParser getSender() {
		return contactHelper;
	}

	@Override
	public void sendEvent(final Context context, EventData event) {
		ContactVCardEventData cvae = (ContactVCardEventData) event;
		switch (cvae.state) {
		// The upload is skipped when there is no temporary avatar id or when an attachment id
		// already exists; onDownloaded is then called directly.
		case 0:
			// get id
			if (TextUtils.isEmpty(cvae.getTempId()) || !TextUtils.isEmpty(cvae.getAttachmentId()))
				resolveFactory(event).onDownloaded(cvae, context);
			else {
				// The temporary avatar file is always sent with the image/jpeg type, whatever its
				// real content is.
				final String avatarId = resolveFactory(event).saveAttachment(context,
						cvae.number,
						cvae.getTempFullPath(),
						"image/jpeg",
						null,
						cvae);
				// A result longer than three characters is taken as the new avatar id; anything
				// shorter is recorded as the failure reason.
				if (avatarId.length() > 3) {
					// 1. modify vcard
					VCard card = cvae.getVCard();
					// Old avatar fields are removed first, so that the card ends with exactly one
					// avatar reference, the new one.
					card.removeProperties(AvatarCustomField.class);
					VCard[] cards = {card};
					String version = Ezvcard.VERSION;
					List cardList = Arrays.asList(cards);
					ChainingTextWriter writer = Ezvcard.write(cardList);
					ContactIdScribe idScribe = new ContactIdScribe();
					// The custom scribes have to be registered on the writer; without them the
					// contact id and avatar properties could not be serialized.
					ChainingTextWriter afterIdScribe = writer.register(idScribe);
					AvatarCustomFieldScribe avatarScribe = new AvatarCustomFieldScribe();
					ChainingTextWriter afterAvatarScribe = writer.register(avatarScribe);
					AvatarCustomField ccf = AvatarCustomField.create(AvatarCustomField.AvatarType.ATT_ID, avatarId);
					// The property is added after the writer is built. go() writes the card as it
					// is at that moment, so the new avatar field is included.
					card.addProperty(ccf);
					String vcard = writer.go();
					// data1 holds the rewritten vCard text and data4 the avatar id. data5 is
					// cleared after the file moves from the temporary path to the attachment path.
					cvae.data.put("data1", vcard);
					cvae.data.put("data4", avatarId);
					StorageUtils.renameFile(cvae.getTempFullPath(), cvae.getAttachmentFullPath());
					cvae.data.put("data5", "");
					cvae.error = "";
					cvae.processTimestamp = 0;
					cvae.save(context, false);
					resolveFactory(event).onDownloaded(cvae, context);
				} else {
					cvae.markFailed(context, avatarId);
				}
			}
			break;
		case -1:
			if (TextUtils.isEmpty(cvae.getAttachmentId())) {
				cvae.state = 0;
				cvae.error = "";
				cvae.processTimestamp = 0;
				cvae.save(context, false);
			} else {
				final int responseCode = resolveFactory(event).fetchStatus(context, cvae.getAttachmentId(), cvae.number);
				if (responseCode == 200)
					resolveFactory(event).onDownloaded(cvae, context);
				else
					cvae.markFailed(context, String.valueOf(responseCode));
			}
			break;
		// State -2 skips every file check and forwards at once.
		case -2:
			resolveFactory(event).sendEvent(context, cvae);
			break;
		default:
			// With no attachment id there is nothing to fetch. With an id but no file, the file is
			// downloaded first, and a status other than 200 fails the event.
			if (TextUtils.isEmpty(cvae.getAttachmentId()))
				resolveFactory(event).sendEvent(context, cvae);
			else if (!new File(cvae.getAttachmentFullPath()).exists()) {
				final int responseCode = downloadVCard(context, cvae);
				if (responseCode == 200)
					resolveFactory(event).sendEvent(context, cvae);
				else
					cvae.markFailed(context, Integer.toString(responseCode));
			} else
				resolveFactory(event).sendEvent(context, cvae);
			break;
		}
	}

	/**
	 * Downloads the original attachment to the attachment path using the attachment id. It adds
	 * the received bytes to transferredBytes and returns the status code.
	 */
	public final int downloadVCard(final Context context, final ContactVCardEventData cvae) {
		final AttachmentDownloader downloader = new AttachmentDownloader(
				context,
				AttachmentDownloader.Type.ORIG,
				cvae.getAttachmentFullPath(),
				cvae.getAttachmentId(), null);
		final AttachmentDownloader.DownloadResult result = downloader.executeSync();
		cvae.transferredBytes += result.length;
		return result.code;
	}

	@Override
	public void deleteEvent(Context context, EventData event) {
		ContactVCardEventData cvae = (ContactVCardEventData) event;
		// The same three cases as the default send branch apply here, but the event is forwarded
		// to the resolved factory's deleteEvent instead.
		if (TextUtils.isEmpty(cvae.getAttachmentId()))
			resolveFactory(event).deleteEvent(context, event);
		else if (new File(cvae.getAttachmentFullPath()).exists())
			resolveFactory(event).deleteEvent(context, event);
		else {
			final int responseCode = downloadVCard(context, cvae);
			if (responseCode == 200)
				resolveFactory(event).deleteEvent(context, event);
			else
				event.markFailed(context, Integer.toString(responseCode));
		}
	}

}
