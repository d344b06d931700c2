/*
 * Renders a chat row for a video attachment and opens the video on click. newView inflates the
 * row, collects its views into a VideoHolder and sizes the thumbnail as a square. bindView shows
 * the thumbnail, duration, caption and transfer progress. Progress comes from the MessageState
 * that getListener creates and bindView receives as its listener. Its progressById map holds
 * per-event transfer progress, and its marks record events whose completion animation has started,
 * so later binds know whether to clear that animation.
 */
package app.chat.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cloudphone.xwebphone.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.File;

import app.cache.store.Destroyable;
import app.device.CommonUtils;
import app.events.ui.CursorContext;
import app.events.ui.HtmlTextFormatter;
import app.util3.DateTimeUtils;
import unique.packagename.attachement.Progress;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.features.attachment.AttachmentViewerActivity;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.RoundedImageView;

public class VideoEntry extends EventEntry
{
	public static class VideoHolder extends ViewHolder
    {
		public VideoHolder(Destroyable inListener)
        {
			super(inListener);
		}
		
		/**
		 * Video holder
		 */
		public RoundedImageView image;
		
		/**
		 * Overlay view with play button
		 */
		public View playButton;
		
		/**
		 * Video duration
		 */
		public TextView durationText;

		/**
		 * Progress while loading
		 */
		public DonutProgress progress;
		
		/**
		 * Caption
		 */
		public TextView captionText;
	}

	@Override
    public void bindView(View view, Context context, Cursor cursor, CursorContext cursorContext, Destroyable listener)
    {
        int versionId;
		super.bindView(view, context, cursor, cursorContext, listener);
		VideoHolder holder = (VideoHolder)view.getTag();

        ImageAttachmentEventData videoAttachment = (ImageAttachmentEventData) holder.event;
        String thumbPath = videoAttachment.getThumbPath();
        // Without a local thumbnail the image is cleared first, so a recycled row does not keep
        // the previous video's frame.
        boolean thumbExists = new File(thumbPath).exists(); // Verifica a existência do arquivo local

        if (!thumbExists) {
            holder.image.setImageDrawable(null);
        }
        if (thumbExists) {

            holder.imageLoader.displayImage( // Carrega imagem
                    thumbPath,
                    holder.image,
                    AppImageLoader.roundedAvatarOptions,
                    null
            );

        } else if (!videoAttachment.isDirty() && !videoAttachment.hasError()) {

            // Reached only when the thumbnail is missing and the event is neither dirty nor in
            // error; the error text is emptied, processTimestamp zeroed and the event saved.
            videoAttachment.error = "";
            videoAttachment.processTimestamp = 0L;
            videoAttachment.save(context, false);

        }
		
		String durationString = "";
		// versionId holds the duration in milliseconds. Zero or negative leaves the text empty, so
		// a row of unknown length shows no duration.
		versionId = ((VideoAttachmentEventData) holder.event).getDurationMs();
		if (versionId > 0)
			durationString = DateTimeUtils.formatDuration(versionId);
		holder.durationText.setText(durationString);
		
		// The cast needs the listener passed to bindView to be the MessageState made by
		// getListener; any other type throws ClassCastException.
		MessageState state = (MessageState)listener;

        Progress progress = state.progressById.get(holder.event.eventId);

        // With no progress entry the bar is hidden. Its animation is cleared only for unmarked
        // events, which leaves a started completion animation of a marked event alone.
        if (progress == null) {
            if (!state.isMarked(holder.event.eventId)) {
                holder.progress.clearAnimation();
            }

            holder.progress.setVisibility(View.GONE);
        } else if (progress.state == Progress.State.UPDATE) {
            holder.progress.setProgress(progress.percent);
            holder.progress.setVisibility(View.VISIBLE);
        } else if (progress.state == Progress.State.SUCCESSFUL) {
            // Completion is shown once. The entry is removed and the event marked before the
            // animation starts, so the next bind takes the no-progress branch instead of
            // restarting it. eventId is copied for the animation listener.
            holder.progress.setProgress(progress.percent);
            holder.progress.setVisibility(View.VISIBLE);

            long eventId = holder.event.eventId;
            state.progressById.remove(holder.event.eventId);
            state.setMarked(holder.event.eventId, true);

            Animation a = AnimationUtils.loadAnimation(holder.progress.getContext().getApplicationContext(), R.anim.progress);
            a.setAnimationListener(new AttachmentAnimationListener(this, state, eventId));
            holder.progress.startAnimation(a);
        } else {
            // Any other state hides the bar and, unlike the no-progress case, clears the animation
            // of a marked event.
            if (state.isMarked(holder.event.eventId)) {
                holder.progress.clearAnimation();
            }

            holder.progress.setVisibility(View.GONE);
        }

        // The play overlay is hidden only while a transfer is updating; with no progress or any
        // other state it is shown.
        if (progress == null) {
            holder.playButton.setVisibility(View.VISIBLE);
        } else if (progress.state == Progress.State.UPDATE) {
            holder.playButton.setVisibility(View.GONE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
        }

		// findViewById returns null when the layout has no caption view, and then this step is
		// skipped.
		if (holder.captionText != null) {
			String caption = ((VideoAttachmentEventData) holder.event).getCaption();
			if (!TextUtils.isEmpty(caption)) {
				// The caption is formatted to HTML, parsed to spans and styled by
				// applyMarkdownStyles; the cast needs that method to return a Spanned.
				// setFocusable(false) keeps the caption from taking focus.
				Spanned text = Html.fromHtml(HtmlTextFormatter.format(caption));
				text = (Spanned) CommonUtils.applyMarkdownStyles(text);
				setHighlightedText(holder.captionText, text, holder.highlight);
				holder.captionText.setVisibility(View.VISIBLE);
				holder.captionText.setFocusable(false);
			} else
				holder.captionText.setVisibility(View.GONE);
		}
	}
	
	@Override
	public ViewHolder createViewHolder(Destroyable listener)
	{
		return new VideoHolder(listener);
	}
	
	/**
	 * Each call returns a new MessageState, so the progress map and marks bindView uses live in
	 * that one instance.
	 */
	@Override
	public Destroyable getListener()
	{
		return new MessageState();
	}
	
	@Override
    public View newView(LayoutInflater inflater, ViewGroup group, Cursor cursor, IEntryTypeProvider.ViewMode mode, Destroyable listener)
    {
		View view = inflateRow(inflater, cursor,  R.layout.message_video_item, mode, listener);
		
		VideoHolder holder = (VideoHolder)view.getTag();
        holder.image = view.findViewById(R.id.video_image);
        holder.durationText = view.findViewById(R.id.video_duration);
		holder.captionText = view.findViewById(R.id.caption);
        // Column 12 chooses only the border colour: 1 gives the incoming colour and any other
        // value the outgoing one, with radius 30 either way.
        if (cursor.getInt(12) == 1) {

            holder.image.borderColor = R.color.messages_incoming_row_bg;
            holder.image.cornerRadius = 30;

        } else {

            holder.image.borderColor = R.color.messages_outgoing_row_bg;
            holder.image.cornerRadius = 30;

        }

        Display d = ((WindowManager) group.getContext().getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
        ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
        // Example: on a 1080-pixel-wide display the thumbnail becomes 810 by 810; the int cast
        // truncates any fraction.
        lp.height = lp.width = (int) (d.getWidth() * 0.75F);

        ProgressBar loading = view.findViewById(R.id.loading);
        holder.extraContainer = view.findViewById(R.id.tiny_component);
        holder.progress = view.findViewById(R.id.progress_uploader_downloader);
        holder.playButton = (View) view.findViewById(R.id.video_play);

        return view;
    }
	
	@Override
	public void onItemClick(View view, Activity activity, Object listener)
    {
		VideoHolder holder = (VideoHolder)view.getTag();
        // The row's event must be a VideoAttachmentEventData; it is used through the image type
        // for its path and as the viewer extra.
        ImageAttachmentEventData image = (VideoAttachmentEventData) holder.event;
        File attachment = new File(image.getPath());
        // A readable local file gets a FileProvider content URI with read access granted to the
        // player. The in-app viewer is started first, then the player.
        if (attachment.exists() && attachment.canRead()) {
            Uri contentUri = FileProvider.getUriForFile(activity, "com.cloudphone.xwebphone.provider", attachment);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(contentUri, "video/mp4");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent viewerIntent = new Intent(activity, AttachmentViewerActivity.class);
            viewerIntent.putExtra("extra_data", image);
            activity.startActivity(viewerIntent);
            activity.startActivity(intent);
        } else {

            // Without a readable file, only the in-app viewer opens, receiving the event as
            // extra_data.
            activity.startActivity(new Intent(activity, AttachmentViewerActivity.class).putExtra("extra_data", image));

        }
	}
}
