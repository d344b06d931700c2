/*
 * Shows attachment events from a cursor as swipeable pages. Column 7 selects a zoomable image page
 * for type 2, or a video page showing a thumbnail otherwise. The page count is five times the row
 * count, and positions are wrapped back onto rows, so the same attachments repeat while swiping.
 * Image pages prefer the full file, fall back to the thumbnail, and otherwise show a spinner.
 * Local images and videos whose file is missing get a transfer progress bar driven by progressMap.
 * That map is keyed by event id and is created on first sight of each event.
 */
package app.attachment;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.cloudphone.xwebphone.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.HashMap;

import app.util.StringHelpers;
import app.attachment.upload.UploadProgress;
import unique.packagename.attachement.Progress;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.util.imageloader.AppImageLoader;

public class MediaViewerPagerAdapter extends PagerAdapter {

    public Cursor cursor;
    public LayoutInflater inflater;
    public AppImageLoader imageLoader = AppImageLoader.getInstance();
    /**
     * Holds the transfer state per event id across page rebuilds. The first updateProgress call
     * for an event creates the entry, and later calls read its state.
     */
    public HashMap<Long, Progress> progressMap = new HashMap<>();
    public Context context;

    public MediaViewerPagerAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView;
        // Wraps the pager position onto a cursor row. With 4 rows there are 20 pages, and position
        // 13 maps to row 13 % 4 = 1.
        int cursorPosition = position % cursor.getCount();
        cursor.moveToPosition(cursorPosition);
        // Column 7 holds the attachment type. Type 2 is an image page; every other value is a
        // video page.
        int type = cursor.getInt(7);
        if (type == 2) {
            itemView = inflater.inflate(R.layout.image_viewer_item, container, false);
            ImageViewTouch imgDisplay = (ImageViewTouch) itemView.findViewById(R.id.image);
            imgDisplay.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            ImageAttachmentEventData eventData;
            ProgressBar progressBarEmpty = (ProgressBar) itemView.findViewById(R.id.empty_image_progress);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            TextView progressText = (TextView) itemView.findViewById(R.id.progress_text);
            eventData = new ImageAttachmentEventData(cursor);
            // An empty local name selects the remote file and remote thumbnail paths. No progress
            // bar is driven on this branch.
            if (TextUtils.isEmpty(eventData.getLocalName())) {
                File image = new File(eventData.getRemoteFilePath());
                if (image.exists()) {
                    progressBarEmpty.setVisibility(View.INVISIBLE);
                    imageLoader.displayImage(eventData.getRemoteFilePath(), imgDisplay, AppImageLoader.plainPhotoOptions);
                } else {
                    File thumbImgFile = new File(eventData.getRemoteThumbPath());
                    if (thumbImgFile.exists()) {
                        progressBarEmpty.setVisibility(View.INVISIBLE);
                        imageLoader.displayImage(eventData.getRemoteThumbPath(), imgDisplay);
                    } else {
                        progressBarEmpty.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With a local name, the local full file is shown if present, otherwise the local
                // thumbnail, otherwise the spinner.
                File image = new File(eventData.getLocalFilePath());
                if (image.exists()) {
                    progressBarEmpty.setVisibility(View.INVISIBLE);
                    imageLoader.displayImage(eventData.getLocalFilePath(), imgDisplay, AppImageLoader.plainPhotoOptions);
                } else {
                    File thumbImgFile = new File(eventData.getLocalThumbPath());
                    if (thumbImgFile.exists()) {
                        progressBarEmpty.setVisibility(View.INVISIBLE);
                        imageLoader.displayImage(eventData.getLocalThumbPath(), imgDisplay);
                    } else {
                        progressBarEmpty.setVisibility(View.VISIBLE);
                    }
                    // Called only when the local full image file is missing.
                    updateProgress(progressBar, progressText, eventData);
                }
            }
        } else {
            itemView = inflater.inflate(R.layout.video_viewer_item, container, false);
            ImageView imgDisplay = (ImageView) itemView.findViewById(R.id.image);
            ProgressBar progressBarEmpty = (ProgressBar) itemView.findViewById(R.id.empty_image_progress);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            TextView progressText = (TextView) itemView.findViewById(R.id.progress_text);
            VideoAttachmentEventData eventData;
            eventData = new VideoAttachmentEventData(cursor);
            String thubmUri = eventData.getThumbPath();
            // Shows the video thumbnail if its file exists; otherwise the spinner stays visible.
            if (StringHelpers.fileExists(thubmUri)) {
                progressBarEmpty.setVisibility(View.INVISIBLE);
                imageLoader.displayImage(thubmUri, imgDisplay);
            } else {
                progressBarEmpty.setVisibility(View.VISIBLE);
            }

            File video = new File(eventData.getPath());

            // Progress is tracked only while the video file itself is missing. updateProgress
            // accepts the video event data because VideoAttachmentEventData is usable as an
            // ImageAttachmentEventData.
            if (!video.exists()) {
                updateProgress(progressBar, progressText, eventData);
            }

            // Tapping the thumbnail opens the video file externally, and only if it exists and is
            // readable at tap time.
            imgDisplay.setOnClickListener(new VideoOpenClickListener(this,video));
        }
        container.addView(itemView);
        return itemView;
    }

    /**
     * Uses the same wrapping as instantiateItem. It returns null if the cursor cannot move to the
     * wrapped row.
     */
    public EventData getEventData(int position) {
        int cursorPosition = position % cursor.getCount();
        if (cursor.moveToPosition(cursorPosition))
            return new EventData(cursor);
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Reports five pages per row, so a single row gives 5 pages that all show the same
        // attachment.
        return cursor.getCount() * 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Shows the transfer status of an attachment event on the given bar and text.
     */
    public final void updateProgress(ProgressBar progressBar, TextView progressText, ImageAttachmentEventData eventData) {
        Progress progress = progressMap.get(eventData.eventId);
        // On the first sight of an event it records an UNKNOWN, FULL-size progress entry and shows
        // the bar and text. If the event is not already dirty, it also marks the event full-size
        // and dirty and resets its error state.
        if (progress == null) {
            progress = new UploadProgress(eventData.eventId, eventData.type, eventData.subType, eventData.number, eventData.isIncoming(), eventData.displayName);
            progress.state = Progress.State.UNKNOWN;
            progress.sizeType = Progress.AttachmentSizeType.FULL;
            progressMap.put(eventData.eventId, progress);
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // Events that are already dirty are left as they are; only clean ones are switched to
            // full size.
            if (!eventData.isDirty()) {
                eventData.setFullSize(true);
                eventData.dirty = 1;
                eventData.resetError(context);
            }
        } else {
            // Later calls branch on the state's ordinal. Ordinal 0 and any unlisted ordinal hide
            // the bar and text, 2 shows bytes done, and 3 only shows them.
            switch (progress.state.ordinal()) {
                case 0:
                    progressText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    break;
                case 2:
                    progressText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The maximum is set only while it is still 0, so it stays at the first total
                    // seen even if the total later changes.
                    if (progressBar.getMax() == 0) {
                        progressBar.setMax((int) progress.total);
                        progressBar.setSecondaryProgress((int) progress.total);
                    }
                    progressBar.setProgress((int) progress.done);
                    // The total is shown in whole KB. For example, 5000 bytes gives (int)(5000 /
                    // 1024.0) = 4.
                    progressText.setText(context.getString(R.string.progress_in_kb, progress.getDoneKb(), (int) (progress.total / 1024.0)));
                    break;
                case 3:
                    progressText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    progressText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returning POSITION_NONE makes every page rebuild from the cursor after notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
