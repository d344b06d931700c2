/*
 * Binds gallery grid cells for image, video and audio attachments and opens the matching viewer on
 * click. newView inflates the cell, builds a MediaViewHolder and sizes the image and selection
 * overlay as squares fitting four per row. bindView picks the thumbnail, play icon and placeholder
 * by the event's subType. onItemClick starts AttachmentViewerActivity for images and videos and
 * GalleryAudioPlayerActivity for anything else. When a thumbnail file is missing, bindView resets
 * the record's error and processTimestamp and saves it.
 */
package app.chat.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cloudphone.xwebphone.R;

import app.cache.store.Destroyable;
import app.events.ui.CursorContext;
import app.util.StringHelpers;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.features.attachment.AttachmentViewerActivity;
import unique.packagename.features.player.GalleryAudioPlayerActivity;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.SquareImageView;
import androidx.appcompat.app.AppCompatActivity;

public class MediaEntry extends EventEntry {

    public static class MediaViewHolder extends ViewHolder {
        public ImageView playButton;
        public SquareImageView image;
        public ProgressBar progressBar;
        public LinearLayout selectionOverlay;

        public MediaViewHolder(Destroyable h) {
            super(h);
        }
    }


    @Override
    public void bindView(View view, final Context context, final Cursor cursor, final CursorContext cursorContext, final Destroyable holder) {

        super.bindView(view, context, cursor, cursorContext, holder);

        MediaViewHolder viewHolder = (MediaViewHolder) view.getTag();
        EventData data = viewHolder.event;

        // subType 2 is an image, 3 a video and 4 audio; any other value leaves the recycled cell's
        // views as the last binding set them.
        switch (data.subType) {

            // image attachment
            case 2:

                ImageAttachmentEventData imageData = (ImageAttachmentEventData) data;

                viewHolder.playButton.setVisibility(View.GONE);

                String thumbUri = imageData.getThumbPath();
                // An empty thumbnail path leaves the image untouched. A path to an existing file
                // loads through the image loader, with a listener that drives the progress bar.
                if(!TextUtils.isEmpty(thumbUri)) {

                    if(StringHelpers.fileExists(thumbUri)){
                        viewHolder.imageLoader.displayImage(thumbUri, viewHolder.image, AppImageLoader.roundedAvatarOptions, new ImageLoadListener(this, viewHolder));

                    }
                    else{
                        // With the thumbnail file missing and the record neither dirty nor in
                        // error, error is set to an empty string, processTimestamp to 0 and the
                        // record saved. Dirty or failed records are left alone.
                        if(!imageData.isDirty() && !imageData.hasError()){
                            imageData.error = "";
                            imageData.processTimestamp = 0;
                            imageData.save(context, false);
                        }
                    }
                }
                break;

            // video attachment
            case 3:

                ImageAttachmentEventData videoData = (ImageAttachmentEventData) data;
                String thumbVideoUri = videoData.getThumbPath();

                // This load passes no listener, so the progress bar is neither shown nor hidden
                // for videos.
                if(StringHelpers.fileExists(thumbVideoUri)){
                    viewHolder.imageLoader.displayImage(thumbVideoUri, viewHolder.image, AppImageLoader.roundedAvatarOptions, null);
                }
                else{
                    if(!videoData.isDirty() && !videoData.hasError()){
                        videoData.error = "";
                        videoData.processTimestamp = 0;
                        videoData.save(context, false);
                    }
                }

                viewHolder.playButton.setVisibility(View.VISIBLE);
                viewHolder.playButton.setBackgroundResource(R.drawable.button_attachments_play);
                break;

            // audio attachment
            case 4:
                viewHolder.playButton.setVisibility(View.VISIBLE);
                viewHolder.playButton.setBackgroundResource(R.drawable.music);
                // Audio cells have no thumbnail; the image is filled with a colour resource behind
                // the music icon.
                viewHolder.image.setImageResource(R.color.vippie_violet);

                break;
        }
    }


    @Override
    public ViewHolder createViewHolder(Destroyable h) {
        return new MediaViewHolder(h);
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent, Cursor cursor, IEntryTypeProvider.ViewMode viewMode, Destroyable holder) {

        View v = super.inflateRow(inflater, cursor, R.layout.media_event_entry, viewMode, holder);
        // A fresh MediaViewHolder replaces any tag inflateRow set, and setTag below stores it so
        // bindView and onItemClick read this holder back. parent's context must be an
        // AppCompatActivity, or the cast below throws ClassCastException.
        MediaViewHolder viewHolder = new MediaViewHolder(holder);

        viewHolder.imageLoader = AppImageLoader.getInstance();
        viewHolder.image = (SquareImageView) v.findViewById(R.id.image);
        viewHolder.progressBar = (ProgressBar) v.findViewById(R.id.loading);
        viewHolder.playButton = (ImageView) v.findViewById(R.id.play_button);
        viewHolder.selectionOverlay = (LinearLayout)v.findViewById(R.id.gallery_check_selection);

        AppCompatActivity activity = (AppCompatActivity) parent.getContext();
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = activity.getResources().getDisplayMetrics().density;
        int screenW = outMetrics.widthPixels;
        // Cell side in dp is the screen width in dp minus three recycler margins, divided by four.
        // For 1080 px at density 3 with a 12 px margin: 360 − 3 × 4 = 348, and 348 / 4 = 87 dp,
        // which then goes through dpToPx.
        int itemSize = (int) ((screenW  / density - ((activity.getResources().getDimension(R.dimen.recycler_margin)/density) * 3)) / 4);
        itemSize = MyFirebaseMessagingService.MessagingUtils.dpToPx(parent.getContext(), itemSize);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);

        viewHolder.image.setLayoutParams(params);
        // Image and selection overlay share the same square params, so the overlay covers the
        // thumbnail exactly.
        viewHolder.selectionOverlay.setLayoutParams(params);

        v.setTag(viewHolder);

        return v;
    }

    @Override
    public void onItemClick(View v, Activity activity, Object holder) {
    	
        MediaViewHolder viewHolder = (MediaViewHolder) v.getTag();
        EventData data = viewHolder.event;

        // Images and videos both open AttachmentViewerActivity with the event as extra_data. The
        // default branch, which includes audio, opens GalleryAudioPlayerActivity with the event's
        // number and the event itself.
        switch (data.subType){

            // image attachment
            case 2:

                ImageAttachmentEventData imageData = (ImageAttachmentEventData) data;

                Intent intent = new Intent(activity, AttachmentViewerActivity.class);
                int initialPosition = AttachmentViewerActivity.initialPosition;
                intent.putExtra("extra_data", imageData);
                activity.startActivity(intent);
                
                break;

            // video attachment
            case 3:

                VideoAttachmentEventData videoData = (VideoAttachmentEventData) data;

                Intent videoIntent = new Intent(activity, AttachmentViewerActivity.class);
                int videoInitialPosition = AttachmentViewerActivity.initialPosition;
                videoIntent.putExtra("extra_data", videoData);

                activity.startActivity(videoIntent);
                break;

            default:
            	
                Intent intentAudio = new Intent(activity, GalleryAudioPlayerActivity.class);
                intentAudio.putExtra("number", viewHolder.event.number);
                intentAudio.putExtra("data", viewHolder.event);
                activity.startActivity(intentAudio);
                break;
                
        }

    }
}
