/*
 * Binds link preview rows in the gallery layout, using the same field rules as the chat link row.
 * The host is taken from the URL, the preview image from the caption, the headline from the
 * description or URL, and the secondary line from data4. There is no message body and no click
 * handling here. A row with no description that is neither dirty nor in error gets its error
 * cleared, processTimestamp zeroed and is saved, as in the chat binder.
 */
package app.chat.attachment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.cache.store.Destroyable;
import app.events.ui.CursorContext;
import unique.packagename.events.data.LinkEventData;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.util.imageloader.AppImageLoader;

public class LinkGalleryBinder
        extends EventEntry {

    @Override
    public void bindView(View view, Context context, Cursor cursor,
                         CursorContext cursorContext, Destroyable listener) {
        super.bindView(view, context, cursor, cursorContext, listener);
        LinkGalleryViewHolder vh = (LinkGalleryViewHolder) view.getTag();
        final LinkEventData linkEvent = (LinkEventData) vh.event;
        if(TextUtils.isEmpty(linkEvent.getUrl())){
            vh.url.setText("");
        }else{
            Uri uri = Uri.parse(linkEvent.getUrl());
            vh.url.setText(uri.getHost());
        }
        
        // The caption field carries the preview image URL. With no URL the image view is hidden
        // instead of loaded.
        if(TextUtils.isEmpty(linkEvent.getCaption())){
            vh.thumbnail.setVisibility(View.GONE);
        }else{
            vh.thumbnail.setVisibility(View.VISIBLE);
            String imageUrl = linkEvent.getCaption();
            AppImageLoader.getInstance().displayImage(imageUrl, vh.thumbnail);
        }
        
        // With no description the headline falls back to the full URL string.
        if(TextUtils.isEmpty(linkEvent.getDescription())){
            vh.headline.setText(linkEvent.getUrl());
        }else{
            vh.headline.setText(linkEvent.getDescription());
        }
        
        // The secondary line is the event's raw data4 value.
        vh.description.setText(linkEvent.getDataValue("data4"));
        
        // Saving happens only when both checks pass, so a dirty event or one in error is left
        // untouched.
        if (TextUtils.isEmpty(linkEvent.getDescription())) {
            if(!linkEvent.isDirty() && !linkEvent.hasError()){
                linkEvent.error = "";
                linkEvent.processTimestamp = 0L;
                linkEvent.save(context, false);
            }
        }
    }

    @Override
    public EventEntry.ViewHolder createViewHolder(Destroyable listener) {
        return new LinkGalleryViewHolder(listener);
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent, Cursor cursor,
                        IEntryTypeProvider.ViewMode viewMode, Destroyable listener) {

        View view = inflateRow(inflater, cursor, R.layout.link_gallery_attachment_item, viewMode,
                listener);

        LinkGalleryViewHolder vh = (LinkGalleryViewHolder) view.getTag();
        vh.headline = (TextView) view.findViewById(R.id.headline);
        vh.description = (TextView) view.findViewById(R.id.description);
        vh.url = (TextView) view.findViewById(R.id.url);
        vh.thumbnail = (ImageView) view.findViewById(R.id.image);
        return view;
    }

    public static class LinkGalleryViewHolder extends EventEntry.ViewHolder {
        public TextView headline;
        public TextView description;
        public ImageView thumbnail;
        public TextView url;

        public LinkGalleryViewHolder(Destroyable listener) {
            super(listener);
        }
    }
}
