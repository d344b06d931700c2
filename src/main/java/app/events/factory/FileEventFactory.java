/*
 * Moves file attachment events through their states. A pending event whose content comes from a
 * Uri is first copied into a new local file. It is then sent through saveAttachment, and the file
 * is renamed once the receipt arrives. A retry resets the event or checks the transfer status. The
 * other states download the file when it is missing and then forward to the resolved factory.
 * deleteEvent decides whether to download by looking at the full-size flag and the documents
 * auto-download preference.
 */
package app.events.factory;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import app.account2.SettingsManagerImpl;
import app.chat.attachment.EventEntry;
import app.chat.attachment.FileEntry;
import app.events.parser.BodyParser;
import app.events.parser.FileParser;
import app.messages.replay.entry.BaseReplayEntry;
import app.messages.replay.entry.IconTextEntry;

import unique.packagename.attachement.AttachmentDownloader;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.FileEventData;
import unique.packagename.settings.preference.AutoDownloadPreference;
import unique.packagename.util.StorageUtils;

public class FileEventFactory extends BaseEventFactory {

	public static final FileParser fileHelper = new FileParser();

	@Override
	public BaseReplayEntry getEventDao() {
		return new IconTextEntry();
	}

	@Override
	public EventEntry getEntry() {
		return new FileEntry();
	}

	@Override
	public EventData createEvent() {
		return new FileEventData();
	}

	@Override
	public EventData copyEvent(EventData source) {
		return new FileEventData(source);
	}

	@Override
	public EventData fromCursor(Cursor cursor) {
		return new FileEventData(cursor);
	}

	@Override
	public BodyParser getSender() {
		return fileHelper;
	}

	@Override
	public void sendEvent(final Context context, EventData event) {
		FileEventData fae = (FileEventData) event;
		switch (fae.state) {
		case (-1):
			// retry
			if (TextUtils.isEmpty(fae.getLocalName())) {
				fae.state = 0;
				fae.error = "";
				fae.processTimestamp = 0;
				fae.save(context, false);
			} else {
				final int responseCode = resolveFactory(event).fetchStatus(context,
						fae.getLocalName(),
						fae.number);
				if (responseCode == 200) {
					resolveFactory(event).onDownloaded(fae, context);
				} else {
					fae.markFailed(context, String.valueOf(responseCode));
				}
			}
			break;
		case 0:
			// pending
			if (!TextUtils.isEmpty(fae.getFileUriString()) && TextUtils.isEmpty(fae.getRemoteName())) {
				// copy uri to new file
				try {
					// The new name is a timestamp id; getRemoteFilePath, read on the next line,
					// gives the copy target.
					fae.setRemoteName(EventData.createTimestampId());
					StorageUtils.copyUriToFile(context, Uri.parse(fae.getFileUriString()), new File(fae.getRemoteFilePath()));
					fae.data.put("data4", "");
					fae.error = "";
					fae.processTimestamp = 0;
					fae.save(context, false);
				} catch (IOException ioe) {
					Log.e("FileEventFactory", "Cannot copy from Uri to file", ioe);
					// A failed copy is marked with code 998, and the method returns so that no
					// upload is attempted.
					fae.markFailed(context, Integer.toString(998));
					return;
				}
			}
			// This check follows on in the same call, so a freshly copied file is uploaded at
			// once.
			if (TextUtils.isEmpty(fae.getLocalName())) {
				final String reciept = resolveFactory(event).saveAttachment(context,
						fae.number,
						fae.getRemoteFilePath(),
						fae.getMimeType(),
						null,
						fae);
				// A receipt longer than three characters is a success and is stored in data1,
				// where downloadFile later reads it as the remote id.
				if (reciept.length() > 3) {
					fae.data.put("data1", reciept);
					StorageUtils.renameFile(fae.getRemoteFilePath(), fae.getLocalFilePath());
					fae.data.put("data2", "");
					fae.error = "";
					fae.processTimestamp = 0;
					fae.save(context, false);
					resolveFactory(event).onDownloaded(event, context);
				} else {
					fae.markFailed(context, reciept);
				}
			} else
				resolveFactory(event).onDownloaded(event, context);
			break;
		case (-2):
			resolveFactory(event).sendEvent(context, fae);
			break;
		default:
			// This branch tests the Uri text as a file path, while deleteEvent tests
			// getLocalFilePath.
			if (new File(fae.getFileUri().toString()).exists())
				resolveFactory(event).sendEvent(context, fae);
			else {
				final int responseCode = downloadFile(context, fae);
				if (responseCode == 200)
					resolveFactory(event).sendEvent(context, fae);
				else
					fae.markFailed(context, Integer.toString(responseCode));
			}
			break;
		}
	}

	@Override
	public void deleteEvent(Context context, EventData event) {
		FileEventData fae = (FileEventData) event;
		if (new File(fae.getLocalFilePath()).exists()) {
			resolveFactory(fae).deleteEvent(context, event);
		} else {
			boolean doDownload;
			if (fae.isFullSize()) {
				doDownload = true;
			} else {
				// The documents preference is stored as a numeric string and parsed into an
				// AutoDownloadPreference index.
				doDownload = isAutoDownload(AutoDownloadPreference.fromIndex(Integer.parseInt(
						SettingsManagerImpl.getInstance().settingsStore.settings.get("settings_key_data_documents").value)));
			}
			if (doDownload) {
				final int responseCode = downloadFile(context, fae);
				if (responseCode == 200)
					resolveFactory(fae).deleteEvent(context, event);
				else
					fae.markFailed(context, Integer.toString(responseCode));
			} else {
				resolveFactory(fae).deleteEvent(context, event);
			}
		}
	}

	/**
	 * Downloads the original file to the local path using the id in data1. It adds the received
	 * bytes to transferredBytes and returns the status, where 200 means success.
	 */
	public final int downloadFile(final Context context, final FileEventData fae) {
		final AttachmentDownloader downloader = new AttachmentDownloader(
				context,
				AttachmentDownloader.Type.ORIG,
				fae.getLocalFilePath(),
				fae.getDataValue("data1"),
				fae);
		final AttachmentDownloader.DownloadResult result = downloader.executeSync();
		fae.transferredBytes += result.length;
		return result.code;
	}
}
