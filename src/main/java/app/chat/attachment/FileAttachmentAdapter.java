/*
 * Renders a file attachment row in a chat and handles taps on it. newView inflates the row and
 * stores its child views in the FileViewHolder kept as the view's tag. bindView later reads those
 * fields to show the file name with highlighting, the size, and an icon and type label chosen from
 * the MIME type. onItemClick opens the file with a system viewer when it exists on disk. When it
 * is missing and the event is not dirty, it resets the event and saves it. newView must run for a
 * view before bindView or onItemClick use it, or the holder fields are still null.
 */
package app.chat.attachment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import java.io.File;

import app.cache.store.Destroyable;
import app.events.ui.CursorContext;
import app.logging.AppLogger;
import app.util.StringHelpers;
import app.util3.DocumentTypes;
import unique.packagename.events.data.FileEventData;
import unique.packagename.events.entry.IEntryTypeProvider;

public class FileAttachmentAdapter extends EventEntry {
	/**
	 * Bind data to views
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor,
			final CursorContext highlightCtx, Destroyable destroyable) {
		super.bindView(view, context, cursor, highlightCtx, destroyable);
		final FileViewHolder holder = (FileViewHolder) view.getTag();
		// The cast requires the event set on the holder to be file event data; any other event
		// type throws ClassCastException here.
		final FileEventData item = (FileEventData) holder.event;
		// set file name
		final String fileName = item.getDataValue("data5");
		setHighlightedText(holder.fileName, fileName, highlightCtx);
		final long fsize = item.size;
		// Zero or a negative size is shown as empty text instead of a formatted size.
		if (fsize > 0) {
			try {
				final String sizeStr = Formatter.formatShortFileSize(context, fsize);
				holder.size.setText(sizeStr);
			} catch (NumberFormatException e) {
				AppLogger.log.error(StringHelpers.concatLong(
						"Incorrect format number:", fsize));
				holder.size.setText("");
			}
		} else {
			holder.size.setText("");
		}
		final ImageView icon = holder.icon;
		final TextView type = holder.type;
		final String mime = item.getDataValue("data6");
		if (!TextUtils.isEmpty(mime)) {
			// Anything other than exactly two parts counts as unknown. For example "a/b/c" gives
			// three parts, and "text/" gives one part because split drops the trailing empty
			// string.
			final String mimeType[] = mime.split("/");
			if (mimeType.length == 2) {
				final String mimeSecond = mimeType[1];
				// The subtype is lowercased before lookup, so "application/PDF" and
				// "application/pdf" find the same entry.
				final DocumentTypes.DocumentTypeInfo docType = DocumentTypes.DOCUMENT_TYPES.get(mimeSecond.toLowerCase());
				if (docType != null) {
					icon.setImageResource(docType.iconRes);
					type.setText(docType.labelRes);
				} else {
					icon.setImageResource(R.drawable.ic_doc);
					// When the table has no entry, the raw subtype is uppercased as the label. For
					// example "application/x-foo" shows "X-FOO" with the generic icon.
					type.setText(mimeType[1].toUpperCase());
				}
			} else {
				icon.setImageResource(R.drawable.ic_doc);
				type.setText(R.string.document_type_unknown);
			}
		} else {
			icon.setImageResource(R.drawable.ic_doc);
			type.setText(R.string.document_type_unknown);
		}
	}

	@Override
	public ViewHolder createViewHolder(Destroyable destroyable) {
		// Returns the holder type that newView, bindView and onItemClick cast the view tag to.
		return new FileViewHolder(destroyable);
	}

	/**
	 * Create empty view with no data in it
	 */
	@Override
	public View newView(LayoutInflater inflater, ViewGroup parent, Cursor cursor, IEntryTypeProvider.ViewMode mode, Destroyable destroyable) {
		final View view = inflateRow(inflater, cursor, R.layout.file_gallery_attachment_item, mode, destroyable);
		final FileViewHolder holder = (FileViewHolder) view.getTag();
		holder.fileName = (TextView) view.findViewById(R.id.file_name);
		holder.type = (TextView) view.findViewById(R.id.type);
		holder.icon = (ImageView) view.findViewById(R.id.image);
		holder.size = (TextView) view.findViewById(R.id.size);
		// dateView is a field inherited from the base ViewHolder. It is filled here so the shared
		// row binding can find the date view.
		holder.dateView = (TextView) view.findViewById(R.id.date);
		return view;
	}

	public static class FileViewHolder extends ViewHolder {
		/**
		 * Text view with file name
		 */
		public TextView fileName;
		/**
		 * Text view with file extension\type
		 */
		public TextView type;
		/**
		 * Icon by file type
		 */
		public ImageView icon;
		/**
		 * Text view with file size
		 */
		public TextView size;
		public FileViewHolder(Destroyable destroyable) {
			super(destroyable);
		}
	}

	@Override
	public void onItemClick(View view, Activity context,
			Object cursor) {
		final FileViewHolder holder = (FileViewHolder) view.getTag();
		final FileEventData item = (FileEventData) holder.event;
		final Uri path = item.getFileUri();
		final String mime = item.getDataValue("data6");
		try {
			// The URI's string form is treated as a plain file-system path. The file is then
			// passed back to the viewer through Uri.fromFile.
			File f = new File(path.toString());
			if (f.exists()) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(f), mime);
				context.startActivity(intent);
			} else {
				// A dirty item only gets the not-ready message. A clean item first has its error
				// cleared, its process timestamp zeroed and full size set, and is then saved.
				if (item.isDirty()) {
					Toast.makeText(context, R.string.file_not_ready,
							Toast.LENGTH_LONG).show();
				} else {
					item.setFullSize(true);
					item.error = "";
					item.processTimestamp = 0;
					item.save(context, false);
					Toast.makeText(context, R.string.file_not_ready,
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (ActivityNotFoundException e) {
			// Only reached when no installed activity accepts ACTION_VIEW for this file and MIME
			// type. The path is logged, then the user is told the document cannot be opened.
			AppLogger.log.logException(StringHelpers
					.newStringBuilder("File cannot be handled by system path:")
					.append(path.toString()).toString(), e);
			Toast.makeText(context, R.string.share_document_cannot_open,
					Toast.LENGTH_LONG).show();
		}
	}

}
