package app.chat.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.cache.store.Destroyable;
import app.events.ui.CursorContext;
import app.events.ui.HtmlImageGetter;
import app.events.ui.HtmlTextFormatter;
import app.device.CommonUtils;
import unique.packagename.events.data.LinkEventData;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.util.imageloader.AppImageLoader;
import app.util.StringHelpers;

public class LinkAttachmentBinder extends EventEntry {
    /**
     * Replaced by each newView call, so every row binds with the getter made by the most recent
     * inflation.
     */
    public HtmlImageGetter previewLoader;


    @Override
    public void bindView(View view, Context context, Cursor cursor,
                         CursorContext cursorContext, Destroyable listener) {
        super.bindView(view, context, cursor, cursorContext, listener);

        LinkViewHolder vh = (LinkViewHolder) view.getTag();
        final LinkEventData linkEvent = (LinkEventData) vh.event;

        if (TextUtils.isEmpty(linkEvent.getUrl())) {
            vh.url.setText("");
        } else {
            Uri uri = Uri.parse(linkEvent.getUrl());
            vh.url.setText(uri.getHost());
        }

        if (TextUtils.isEmpty(linkEvent.getCaption())) {
            vh.thumbnail.setVisibility(View.GONE);
        } else {
            vh.thumbnail.setVisibility(View.VISIBLE);
            // The caption field holds the preview image URL, not display text.
            String imageUrl = linkEvent.getCaption();
            AppImageLoader.getInstance().displayImage(imageUrl, vh.thumbnail);
        }

        if (TextUtils.isEmpty(linkEvent.getDescription())) {
            vh.headline.setText(linkEvent.getUrl());
        } else {
            vh.headline.setText(linkEvent.getDescription());
        }

        // The secondary line comes straight from the event's data4 value.
        vh.description.setText(linkEvent.getDataValue("data4"));

        // The body text is formatted, then parsed as HTML with previewLoader fetching any img
        // sources, then markdown styles are applied.
        Spanned from = Html.fromHtml(HtmlTextFormatter.format(((LinkEventData) vh.event).getText()),
                previewLoader, null);
        setHighlightedText(
                vh.messageText, CommonUtils.applyMarkdownStyles(from), cursorContext);

        // A missing description triggers the reset only when the event is neither dirty nor in
        // error. It clears error, zeroes processTimestamp and saves with false.
        if (TextUtils.isEmpty(linkEvent.getDescription()) && !linkEvent.isDirty() && !linkEvent.hasError()) {
            linkEvent.error = "";
            linkEvent.processTimestamp = 0L;
            linkEvent.save(context, false);
        }
    }

    @Override
    public EventEntry.ViewHolder createViewHolder(Destroyable listener) {
        return new LinkViewHolder(listener);
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent, Cursor cursor,
                        IEntryTypeProvider.ViewMode viewMode, Destroyable listener) {

        View view = inflateRow(inflater, cursor, R.layout.link_attachment_item,
                viewMode, listener);

        LinkViewHolder vh = (LinkViewHolder) view.getTag();
        vh.headline = (TextView) view.findViewById(R.id.headline);
        vh.description = (TextView) view.findViewById(R.id.description);
        vh.url = (TextView) view.findViewById(R.id.url);
        vh.thumbnail = (ImageView) view.findViewById(R.id.image);
        vh.messageText = (TextView) view.findViewById(R.id.message_body);

        // The extra container comes from the shared tiny_component id, as in the other attachment
        // rows.
        vh.extraContainer = (FrameLayout) view.findViewById(R.id.tiny_component);
        previewLoader = new HtmlImageGetter(inflater.getContext());

        return view;
    }

    @Override
    public void onItemClick(View view, Activity activity, Object data) {
        LinkViewHolder vh = (LinkViewHolder) view.getTag();
        LinkEventData linkEvent = (LinkEventData) vh.event;

        String url = linkEvent.getUrl();
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http"))
                url = StringHelpers.concatTwoStrings("http://", url);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static class LinkViewHolder extends EventEntry.ViewHolder {
        public TextView headline;
        public TextView description;
        public TextView url;
        public ImageView thumbnail;
        public TextView messageText;


        public LinkViewHolder(Destroyable listener) {
            super(listener);
        }
    }


}
