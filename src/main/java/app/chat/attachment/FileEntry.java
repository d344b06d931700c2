/*
 * Renders file-attachment rows and handles taps on them. newView builds the row through
 * EventEntry.inflateRow with the file layout and fills the file views; bindView runs the base
 * binding, then shows the name, size, and an icon and label derived from the MIME type, plus a
 * progress bar while the file is absent and the event is dirty. A tap on an absent, non-dirty file
 * marks the event full-size and saves it; a later bind that finds the file present, not dirty and
 * still full-size clears that flag, saves, and opens the file in a viewer.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cloudphone.xwebphone.R;

import java.io.File;

import app.cache.store.Destroyable;
import app.events.ui.CursorContext;
import app.util3.DocumentTypes;
import app.logging.AppLogger;
import unique.packagename.events.data.FileEventData;
import unique.packagename.events.entry.IEntryTypeProvider.ViewMode;

public class FileEntry extends EventEntry {

	/**
	 * Extra views of the file row, looked up by newView.
	 */
	public static class FileViewHolder extends EventEntry.ViewHolder {
		public TextView fileNameView;
		public ImageView iconView;
		public TextView typeView;
		public TextView sizeView;
		public ProgressBar progressBar;
		
		public FileViewHolder(Destroyable src) {
			super(src);
        }
	}

	@Override
	public ViewHolder createViewHolder(Destroyable source) {
		return new FileViewHolder(source);
	}

	@Override
	public View newView(LayoutInflater inflater, ViewGroup parent, Cursor cur, ViewMode mode, Destroyable source) {
		View view = inflateRow(inflater, cur, R.layout.messages_file_attachment, mode, source);
		// inflateRow created this holder through the overridden createViewHolder, so the tag is a
		// FileViewHolder.
		FileViewHolder holder = (FileViewHolder)view.getTag();
		holder.fileNameView = (TextView)view.findViewById(R.id.file_name);
		holder.typeView = (TextView)view.findViewById(R.id.type);
		holder.iconView = (ImageView)view.findViewById(R.id.image);
		holder.sizeView = (TextView)view.findViewById(R.id.size);
		// Overwrites the date view inflateRow found with the file layout's own date view.
		holder.dateView = (TextView)view.findViewById(R.id.date);
		holder.progressBar = (ProgressBar)view.findViewById(R.id.file_progress_bar);
		// Setting extraContainer lets EventEntry.bindView show a reply preview in tiny_component.
		holder.extraContainer = (FrameLayout) view.findViewById(R.id.tiny_component);
		return view;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor, CursorContext text, Destroyable source) {
		// Base binding must come first: it sets holder.event, which is then cast to FileEventData.
		super.bindView(view, context, cursor, text, source);
		FileViewHolder holder = (FileViewHolder) view.getTag();
		FileEventData doc = (FileEventData) holder.event;
		// The data5 value goes into the file name view, highlighted against the search query.
		setHighlightedText(holder.fileNameView, doc.getDataValue("data5"), text);
		long size = doc.size;
		// Sizes of zero or below clear the label; positive ones use Android's short formatter, so
		// 1536 bytes shows as about 1.5 kB.
		if (size > 0) {
			try {
				String sizeStr = Formatter.formatShortFileSize(context, size);
				holder.sizeView.setText(sizeStr);
			} catch (NumberFormatException e) {
				String msg = "Incorrect format number:" + size;
				AppLogger.log.error(msg);
				holder.sizeView.setText("");
			}
		} else {
			holder.sizeView.setText("");
		}
		ImageView iconView = holder.iconView;
		TextView typeView = holder.typeView;
		// The part after the slash picks icon and label. For example application/pdf looks up pdf
		// in DOCUMENT_TYPES; an unlisted subtype such as xyz shows XYZ with the generic icon; an
		// empty value or one without exactly one slash shows the unknown-type label.
		String contentMimeType = doc.getDataValue("data6");
        if (!TextUtils.isEmpty(contentMimeType)) {
	        String[] split = contentMimeType.split("/");
	        if (split.length == 2) {
	        	String docTypeExt = split[1];
	        	DocumentTypes.DocumentTypeInfo docType = DocumentTypes.DOCUMENT_TYPES.get(docTypeExt.toLowerCase());
	        	if (docType != null) {
	        		iconView.setImageResource(docType.iconRes);
	        		typeView.setText(docType.labelRes);
	        	} else {
	        		iconView.setImageResource(R.drawable.ic_doc);
	        		typeView.setText(split[1].toUpperCase());
	        	}
	        } else {
	        	iconView.setImageResource(R.drawable.ic_doc);
	        	typeView.setText(R.string.document_type_unknown);
	        }
        } else {
        	iconView.setImageResource(R.drawable.ic_doc);
        	typeView.setText(R.string.document_type_unknown);
        }
        // and check state
        Uri uri = doc.getFileUri();
        // The URI's string form is used as a file path, so existence is checked against that path.
        File f = new File(uri.toString());
        if (!f.exists() && doc.isDirty()) {
        	holder.progressBar.setVisibility(View.VISIBLE);
        } else {
        	holder.progressBar.setVisibility(View.GONE);
        }
        if(f.exists() && !doc.isDirty() && doc.isFullSize()) { // open the file once the download requested by an item click has finished
        	// The flag, error and process timestamp are cleared and saved before opening, so the
        	// next bind of this row does not open the file again.
        	doc.setFullSize(false);
        	doc.error = "";
        	doc.processTimestamp = 0;
        	doc.save(context, true);
        	Intent intent = new Intent(Intent.ACTION_VIEW);
            // FileProvider gives the viewer a content URI, and FLAG_GRANT_READ_URI_PERMISSION lets
            // it read the file through that URI.
            Uri uriFile = FileProvider.getUriForFile(context, "com.cloudphone.xwebphone.provider", f);
            String ext = doc.getDataValue("data6");
            intent.setDataAndType(uriFile, ext);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                String msg = "File cannot be handled by system path:" + uri.toString();
                AppLogger.log.debug(msg, e);
                Toast.makeText(context, R.string.share_document_cannot_open, Toast.LENGTH_LONG).show();
            }
        }
	}
	
	@Override
	public void onItemClick(View view, Activity activity, Object listener) {
		FileViewHolder holder = (FileViewHolder) view.getTag();
		FileEventData doc = (FileEventData) holder.event;
		Uri uri = doc.getFileUri();
        String ext = doc.getDataValue("data6");
        try {
            File f = new File(uri.toString());
            if (f.exists()) {
            	Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uriFile = FileProvider.getUriForFile(activity, "com.cloudphone.xwebphone.provider",f);
                intent.setDataAndType(uriFile, ext);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
            } else if (!doc.isDirty()) {
            	doc.setFullSize(true);
            	doc.error = "";
            	doc.processTimestamp = 0;
            	doc.save(activity, false);
            } else {
				Toast.makeText(activity, R.string.file_not_ready, Toast.LENGTH_LONG).show();
			}
        } catch (ActivityNotFoundException e) {
            String msg = "File cannot be handled by system path:" + uri.toString();
            AppLogger.log.debug(msg, e);
        	Toast.makeText(activity, R.string.share_document_cannot_open, Toast.LENGTH_LONG).show();
        }
	}

}
