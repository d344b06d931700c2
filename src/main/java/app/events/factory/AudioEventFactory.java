/*
 * Moves audio attachment events through their states. A retry either resets the event to pending
 * or checks its transfer status. A pending event is sent through saveAttachment, and its file is
 * renamed once the receipt comes back. Any other state first makes sure the local file exists,
 * downloading it if needed, and then hands the event to the factory that resolveFactory returns.
 */
package app.events.factory;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;

import app.account2.SettingsManagerImpl;
import app.chat.attachment.AudioEntry;
import app.chat.attachment.EventEntry;
import app.events.parser.AudioParser;
import app.events.parser.BodyParser;
import app.messages.replay.entry.BaseReplayEntry;

import unique.packagename.events.data.AudioAttachmentEventData;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.settings.preference.AutoDownloadPreference;
import unique.packagename.util.StorageUtils;

public class AudioEventFactory extends BaseEventFactory {

	/**
	 * One parser is shared by every instance and returned by getSender.
	 */
	public static final AudioParser audioHelper = new AudioParser();

	@Override
	public BaseReplayEntry getEventDao() {
		return new app.messages.replay.entry.AudioEntry();
	}

	@Override
	public EventEntry getEntry() {
		return new AudioEntry();
	}

	@Override
	public EventData createEvent() {
		return new AudioAttachmentEventData();
	}

	@Override
	public EventData copyEvent(EventData source) {
		return new AudioAttachmentEventData(source);
	}

	@Override
	public EventData fromCursor(Cursor cursor) {
		return new AudioAttachmentEventData(cursor);
	}

	@Override
	public BodyParser getSender() {
		return audioHelper;
	}

	@Override
	public void sendEvent(Context context, EventData event) {
		ImageAttachmentEventData aae = (ImageAttachmentEventData) event;
		// State -1 is a retry and 0 is pending; every other value goes to the default branch,
		// which needs the file on local storage.
		switch (aae.state) {
		case (-1):
			// retry
			if (TextUtils.isEmpty(aae.getLocalName())) {
				aae.state = 0;
				aae.error = "";
				aae.processTimestamp = 0;
				aae.save(context, false);
			} else {
				final int responseCode = resolveFactory(event).fetchStatus(context,
						aae.getLocalName(),
						aae.number);
				if (responseCode == 200) {
					resolveFactory(event).onDownloaded(aae, context);
				} else {
					aae.markFailed(context, String.valueOf(responseCode));
				}
			}
			break;
		case 0:
			// pending
			if (TextUtils.isEmpty(aae.getLocalName())) {
				final String reciept = resolveFactory(event).saveAttachment(context,
						aae.number,
						aae.getRemoteFilePath(),
						aae.getMimeType(),
						null,
						aae);
				// A receipt longer than three characters counts as success; a shorter string is
				// kept as the failure reason through markFailed.
				if (reciept.length() > 3) {
					// The receipt goes into data1 before the rename, so that the local path read
					// in the next call reflects the new state.
					aae.data.put("data1", reciept);
					StorageUtils.renameFile(aae.getRemoteFilePath(), aae.getLocalFilePath());
					aae.data.put("data2", "");
					aae.error = "";
					aae.processTimestamp = 0;
					aae.save(context, false);
					resolveFactory(event).onDownloaded(aae, context);
				} else {
					aae.markFailed(context, reciept);
				}
			} else
				resolveFactory(event).onDownloaded(aae, context);
			break;
		default:
			// When the file is already present, no download is made and the event goes straight to
			// the resolved factory.
			if (new File(aae.getLocalFilePath()).exists())
				resolveFactory(event).sendEvent(context, aae);
			else {
				final int responseCode = downloadAttachment(context, aae);
				if (responseCode == 200)
					resolveFactory(event).sendEvent(context, aae);
				else
					aae.markFailed(context, Integer.toString(responseCode));
			}
			break;
		}
	}

	@Override
	public void deleteEvent(Context context, EventData event) {
		AudioAttachmentEventData aae = (AudioAttachmentEventData) event;
		// If the file is missing, it is downloaded when the event is full size or when the audio
		// auto-download preference allows it. Otherwise the event is passed on without the file.
		if (new File(aae.getLocalFilePath()).exists()) {
			resolveFactory(event).deleteEvent(context, aae);
		} else {
			boolean doDownload;
			if (aae.isFullSize()) {
				doDownload = true;
			} else {
				// The stored setting is parsed as an integer index, so a value that is not numeric
				// throws NumberFormatException here.
				doDownload = isAutoDownload(AutoDownloadPreference.fromIndex(Integer.parseInt(
						SettingsManagerImpl.getInstance().settingsStore.settings.get("settings_key_data_audio").value)));
			}
			if (doDownload) {
				final int responseCode = downloadAttachment(context, aae);
				if (responseCode == 200)
					resolveFactory(event).deleteEvent(context, aae);
				else
					aae.markFailed(context, Integer.toString(responseCode));
			} else {
				resolveFactory(event).deleteEvent(context, aae);
			}
		}
	}

}
