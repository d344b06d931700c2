/*
 * Builds one pager page per attachment, reading each page's content from the shared attachment
 * list. Attachments with mediaType 2 are shown in a croppable image view with cropping turned off.
 * Any other type is played in a VideoView, and a VideoControls bar is attached only once playback
 * is prepared. Each page is tagged "PagerAdapterItem" plus its position so the crop listeners can
 * find it again. Only the controls shown most recently are tracked, and they are hidden whenever a
 * new page is built.
 */
package app.attachment;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.cloudphone.xwebphone.R;
import com.isseiaoki.simplecropview.CropImageView;

import java.util.ArrayList;

import unique.packagename.features.attachment.MultiAttachmentModel;
import unique.packagename.util.imageloader.AppImageLoader;

public class AttachmentPagerAdapter extends PagerAdapter {

    public final Context context;
    public ArrayList<MultiAttachmentModel> attachments;
    public final LayoutInflater inflater;
    public VideoControls currentController;

    public AttachmentPagerAdapter(Context context, ArrayList<MultiAttachmentModel> attachments) {
        this.attachments = attachments;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Hides the controls of the last video the user tapped so they do not stay on screen while
        // another page is created.
        if (currentController != null) {
            currentController.hide();
        }
        View itemView;
        // mediaType 2 gets the image layout; every other value gets the video layout.
        if (attachments.get(position).mediaType == 2) {
            itemView = inflater.inflate(R.layout.multi_attachment_pager_image_item, container, false);
            final CropImageView imgDisplay = (CropImageView) itemView.findViewById(R.id.image);
            imgDisplay.setCropEnabled(false);
            imgDisplay.setCropMode(CropImageView.CropMode.FREE);
            AppImageLoader.getInstance().displayImage(attachments.get(position).fileUri.getPath(), imgDisplay);
        } else {
            itemView = inflater.inflate(R.layout.multi_attachment_pager_video_item, container, false);
            final VideoView videoView = (VideoView) itemView.findViewById(R.id.video);
            videoView.setVideoPath(attachments.get(position).fileUri.getPath());
            videoView.seekTo(100);
            videoView.setZOrderOnTop(true);
            videoView.start();
            videoView.requestFocus();
            videoView.performClick();

            final View clickTarget = itemView;

            // The controls are created only after the player is prepared. At that point the view
            // is taken off the top Z-order, given the controls (initially hidden), and its page
            // becomes clickable.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    final VideoControls controls = new VideoControls(context);

                    videoView.setZOrderOnTop(false);
                    controls.setMediaPlayer(videoView);
                    controls.hide();
                    videoView.setMediaController(controls);

                    // Tapping anywhere on the page restarts the video from 0 and shows the
                    // controls. It also records them as currentController so the next
                    // instantiateItem hides them.
                    clickTarget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            videoView.seekTo(0);
                            controls.showControls();
                            currentController = controls;
                        }
                    });
                }
            });
        }

        container.addView(itemView);
        // This tag is what AttachmentPageChangeListener, CropDisableClickListener and
        // CropSaveClickListener pass to findViewWithTag. Changing the format here would stop those
        // listeners from finding the page.
        itemView.setTag("PagerAdapterItem" + position);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Returning POSITION_NONE makes ViewPager treat every existing page as stale, so all pages are
     * rebuilt after notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
