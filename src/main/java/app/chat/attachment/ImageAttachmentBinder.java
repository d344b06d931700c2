/*
 * Binds chat rows that show an image attachment. On bind it shows the thumbnail if its file
 * exists; otherwise it saves a reset error state on the event. It drives the upload or download
 * ring from the per-list MessageState and formats the optional caption. newView inflates the row
 * and makes the image a square sized from the display width. A click opens
 * AttachmentViewerActivity with the event. The holder fields filled in newView are the ones
 * bindView reads, so a row is always inflated before it is bound.
 */
package app.chat.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

import app.cache.store.Destroyable;
import app.events.ui.CursorContext;
import app.events.ui.HtmlTextFormatter;
import app.device.CommonUtils;
import unique.packagename.attachement.Progress;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.features.attachment.AttachmentViewerActivity;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.RoundedImageView;
import app.util.StringHelpers;

public class ImageAttachmentBinder extends EventEntry {

    @Override
    public void bindView(View view, Context context, Cursor cursor,
                         CursorContext cursorContext, Destroyable listener) {
        super.bindView(view, context, cursor, cursorContext, listener);

        ImageViewHolder vh = (ImageViewHolder) view.getTag();
        final ImageAttachmentEventData eventData = (ImageAttachmentEventData) vh.event;

        String sourceFile = eventData.getThumbPath();
        if (!TextUtils.isEmpty(sourceFile)) {
            if (StringHelpers.fileExists(sourceFile)) {
                vh.imageLoader.displayImage(sourceFile, vh.image, AppImageLoader.roundedAvatarOptions,
                        new ImageLoadListener2(this, vh));
            } else if (!eventData.isDirty() && !eventData.hasError()) {
                // An empty error string and a zero processTimestamp are saved with the flag false.
                eventData.error = "";
                eventData.processTimestamp = 0L;
                eventData.save(context, false);
            }
        }

        // The listener must be the MessageState made by getListener, because progress and marks
        // live there per event id.
        MessageState messageState = (MessageState) listener;
        long eventId = vh.event.eventId;
        Progress progress = messageState.progressById.get(eventId);
        if (progress == null) {
            // With no progress the ring is hidden, unless this id's completion animation still
            // runs: then clearAnimation is skipped and the ring stays visible until it ends.
            if (!messageState.isMarked(vh.event.eventId)) {
                vh.progressRing.clearAnimation();
                vh.progressRing.setVisibility(View.GONE);
            } else {
                vh.progressRing.setVisibility(View.VISIBLE);
            }
        } else if (progress.state == Progress.State.UPDATE) {
            vh.progressRing.setProgress(progress.percent);
            vh.progressRing.setVisibility(View.VISIBLE);
        } else if (progress.state != Progress.State.SUCCESSFUL) {
            if (messageState.isMarked(vh.event.eventId)) {
                vh.progressRing.clearAnimation();
            }
            vh.progressRing.setVisibility(View.GONE);
        } else {
            // On success the ring shows the final percent. The entry is removed from progressById,
            // so later binds take the null branch; because the id is marked, the ring stays
            // visible there.
            vh.progressRing.setProgress(progress.percent);
            vh.progressRing.setVisibility(View.VISIBLE);
            eventId = vh.event.eventId;
            messageState.progressById.remove(eventId);
            messageState.setMarked(vh.event.eventId, true);
            long animId = vh.event.eventId;
            Animation anim = AnimationUtils.loadAnimation(
                    vh.progressRing.getContext().getApplicationContext(), R.anim.progress);
            // DeferredAnimationListener gets the MessageState and this id, so the finished
            // animation can be tied back to the marked id.
            anim.setAnimationListener(new DeferredAnimationListener(this, messageState, animId));
            vh.progressRing.startAnimation(anim);
        }

        if (vh.captionView != null) {
            String caption = ((ImageAttachmentEventData) vh.event).getCaption();
            if (!TextUtils.isEmpty(caption)) {
                // The caption goes through HtmlTextFormatter, then Html.fromHtml, then markdown
                // styling before being highlighted with the holder's highlight.
                caption = HtmlTextFormatter.format(caption);
                Spanned spanned = Html.fromHtml(caption);
                setHighlightedText(vh.captionView, CommonUtils.applyMarkdownStyles(spanned), vh.highlight);
                vh.captionView.setVisibility(View.VISIBLE);
                // The caption view is kept non-focusable.
                vh.captionView.setFocusable(false);
            } else {
                vh.captionView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public EventEntry.ViewHolder createViewHolder(Destroyable listener) {
        return new ImageViewHolder(listener);
    }

    @Override
    public Destroyable getListener() {
        // Each call makes a new MessageState. bindView casts its listener to this type.
        return new MessageState();
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent, Cursor cursor,
                        IEntryTypeProvider.ViewMode viewMode, Destroyable listener) {

        View view = inflateRow(inflater, cursor, R.layout.image_attachement_item, viewMode, listener);

        ImageViewHolder vh = (ImageViewHolder) view.getTag();
        vh.image = (RoundedImageView) view.findViewById(R.id.body_image);
        vh.extraContainer = (FrameLayout) view.findViewById(R.id.tiny_component);
        vh.captionView = (TextView) view.findViewById(R.id.caption);

        // column 12 tells incoming (1) from outgoing rows
        if (cursor.getInt(12) == 1) {
            // Both directions use corner radius 30; only the border colour differs.
            vh.image.borderColor = R.color.messages_incoming_row_bg;
            vh.image.cornerRadius = 30;
        } else {
            vh.image.borderColor = R.color.messages_outgoing_row_bg;
            vh.image.cornerRadius = 30;
        }

        ImageView image = vh.image;

        WindowManager windowManager = (WindowManager) parent.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The image is a square whose side is 75% of the display width. For example, a 1080-pixel
        // width gives 810 by 810.
        int width = (int) (display.getWidth() * 0.75f);
        int height = width;
        image.getLayoutParams().height = height;
        image.getLayoutParams().width = height;

        vh.loadingBar = (ProgressBar) view.findViewById(R.id.loading);
        vh.progressRing = (DonutProgress) view.findViewById(R.id.progress_uploader_downloader);

        return view;
    }

    @Override
    public void onItemClick(View view, Activity activity, Object data) {
        ImageViewHolder vh = (ImageViewHolder) view.getTag();
        ImageAttachmentEventData eventData = (ImageAttachmentEventData) vh.event;

        Intent intent = new Intent(activity, AttachmentViewerActivity.class);
        int initialPosition = AttachmentViewerActivity.initialPosition;
        // The event is passed whole under "extra_data", so ImageAttachmentEventData must be a type
        // putExtra accepts, such as Serializable or Parcelable.
        intent.putExtra("extra_data", eventData);
        activity.startActivity(intent);
    }

    /**
     * Holds the row views that newView looks up once and bindView reuses on every bind.
     */
    public static class ImageViewHolder extends EventEntry.ViewHolder {
        public DonutProgress progressRing;
        public ProgressBar loadingBar;
        public RoundedImageView image;
        public TextView captionView;


        public ImageViewHolder(Destroyable listener) {
            super(listener);
        }
    }

}
