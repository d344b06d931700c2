/*
 * Moves image attachment events through their states. A pending image is sent through
 * saveAttachment together with its thumbnail, and both files are renamed once a receipt arrives. A
 * retry resets the event or checks the transfer status. The other states need the thumbnail first.
 * After that, shouldAutoDownload decides whether downloadOriginal also fetches the full image, and
 * downloadOriginal ends by calling the resolved factory's deleteEvent.
 */
package app.events.factory;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

import app.account2.SettingsManagerImpl;
import app.chat.attachment.ImageAttachmentBinder;
import app.chat.attachment.EventEntry;
import app.events.parser.BodyParser;
import app.events.parser.ImageParser;
import app.messages.replay.entry.BaseReplayEntry;
import app.messages.replay.entry.ImageEntry;

import unique.packagename.attachement.AttachmentDownloader;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.settings.preference.AutoDownloadPreference;
import unique.packagename.util.StorageUtils;

public class ImageEventFactory extends BaseEventFactory {

	public static final ImageParser imageHelper = new ImageParser();

	@Override
	public BaseReplayEntry getEventDao() {
		return new ImageEntry();
	}

	@Override
	public EventEntry getEntry() {
		return new ImageAttachmentBinder();
	}

	@Override
	public EventData createEvent() {
		return new ImageAttachmentEventData();
	}

	@Override
	public EventData copyEvent(EventData source) {
		return new ImageAttachmentEventData(source);
	}

	@Override
	public EventData fromCursor(Cursor cursor) {
		return new ImageAttachmentEventData(cursor);
	}

	@Override
	public BodyParser getSender() {
		return imageHelper;
	}

	@Override
	public void sendEvent(Context context, EventData event) {
		ImageAttachmentEventData iae = (ImageAttachmentEventData) event;
		switch (iae.state) {
		case (-1):
			// retry
			if (TextUtils.isEmpty(iae.getLocalName())) {
				iae.state = 0;
				iae.error = "";
				iae.processTimestamp = 0;
				iae.save(context, false);
			} else {
				final int responseCode = resolveFactory(event).fetchStatus(context,
						iae.getLocalName(),
						iae.number);
				if (responseCode == 200) {
					resolveFactory(event).onDownloaded(iae, context);
				} else {
					iae.markFailed(context, String.valueOf(responseCode));
				}
			}
			break;
		case 0:
			if (TextUtils.isEmpty(iae.getLocalName())) {
				// Unlike the audio and file factories, this one also passes the remote thumbnail
				// path.
				final String reciept = resolveFactory(event).saveAttachment(context,
						iae.number,
						iae.getRemoteFilePath(),
						iae.getMimeType(),
						iae.getRemoteThumbPath(),
						iae);
				// A receipt longer than three characters is a success. The thumbnail and the full
				// file both move from their remote paths to their local paths.
				if (reciept.length() > 3) {
					iae.data.put("data1", reciept);
					StorageUtils.renameFile(iae.getRemoteThumbPath(), iae.getLocalThumbPath());
					StorageUtils.renameFile(iae.getRemoteFilePath(), iae.getLocalFilePath());
					iae.data.put("data2", "");
					iae.error = "";
					iae.processTimestamp = 0;
					iae.save(context, false);
					resolveFactory(event).onDownloaded(iae, context);
				} else {
					iae.markFailed(context, reciept);
				}
			} else
				resolveFactory(event).onDownloaded(iae, context);
			break;
		// State -2 forwards at once, without looking at the thumbnail.
		case (-2):
			resolveFactory(event).sendEvent(context, iae);
			break;
		default:
			// If the thumbnail exists, the resolved sendEvent runs and then the original may be
			// downloaded as well. If the thumbnail has to be fetched and auto-download applies,
			// only downloadOriginal runs, so the resolved deleteEvent is reached instead of
			// sendEvent.
			if (new File(iae.getLocalThumbPath()).exists()) {
				resolveFactory(event).sendEvent(context, iae);
				if (shouldAutoDownload(iae)) {
					downloadOriginal(context, iae);
				}
			} else {
				final int responseCode = downloadThumbnail(context, iae);
				if (responseCode == 200)
					if (shouldAutoDownload(iae)) {
						downloadOriginal(context, iae);
					} else {
						resolveFactory(event).sendEvent(context, iae);
					}
				else
					iae.markFailed(context, Integer.toString(responseCode));
			}
			break;
		}
	}

	@Override
	public void deleteEvent(Context context, EventData event) {
		ImageAttachmentEventData iae = (ImageAttachmentEventData) event;
		// Follows the same thumbnail-first order as the default send branch, but forwards to the
		// resolved deleteEvent.
		if (new File(iae.getLocalThumbPath()).exists()) {
			resolveFactory(iae).deleteEvent(context, event);
			if (shouldAutoDownload(iae)) {
				downloadOriginal(context, iae);
			} 
		} else {
			final int responseCode = downloadThumbnail(context, iae);
			if (responseCode == 200)
				if (shouldAutoDownload(iae)) {
					downloadOriginal(context, iae);
				} else {
					resolveFactory(iae).deleteEvent(context, event);
				}
			else
				iae.markFailed(context, Integer.toString(responseCode));
		}
	}

	/**
	 * A full-size event always downloads. Otherwise the images preference is parsed from its
	 * numeric string, and a value that is not numeric throws NumberFormatException.
	 */
	public final boolean shouldAutoDownload(final ImageAttachmentEventData iae) {
		if (iae.isFullSize()) {
			return true;
		}
		return isAutoDownload(AutoDownloadPreference.fromIndex(Integer.parseInt(
				SettingsManagerImpl.getInstance().settingsStore.settings.get("settings_key_data_images").value)));
	}

	/**
	 * If the original already exists, it skips the download and forwards. Otherwise it fetches the
	 * original using the id in data1, and a status other than 200 marks the event failed.
	 */
	public final void downloadOriginal(final Context context, final ImageAttachmentEventData iae) {
		if (new File(iae.getLocalFilePath()).exists())
			resolveFactory(iae).deleteEvent(context, iae);
		else {
			final AttachmentDownloader downloader = new AttachmentDownloader(
					context,
					AttachmentDownloader.Type.ORIG,
					iae.getLocalFilePath(),
					iae.getDataValue("data1"),
					iae);
			final AttachmentDownloader.DownloadResult result = downloader.executeSync();
			iae.transferredBytes += result.length;
			int responseCode = result.code;
			if (responseCode == 200)
				resolveFactory(iae).deleteEvent(context, iae);
			else
				iae.markFailed(context, Integer.toString(responseCode));
		}
	}

	/**
	 * Requests a thumbnail sized to half the default display, with the fractions truncated by the
	 * int cast. For example, a 1080 by 1920 display asks for 540 by 960. The received bytes are
	 * added to transferredBytes.
	 */
	public final int downloadThumbnail(final Context context, final ImageAttachmentEventData iae) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		final AttachmentDownloader downloader = new AttachmentDownloader(context, AttachmentDownloader.Type.THUMB, iae.getLocalThumbPath(), iae.getDataValue("data1"), (int)(display.getWidth() * 0.5), (int)(display.getHeight() * 0.5), iae);
		final AttachmentDownloader.DownloadResult result = downloader.executeSync();
		iae.transferredBytes += result.length;
		return result.code;
	}
}
