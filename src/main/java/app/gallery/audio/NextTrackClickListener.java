package app.gallery.audio;

import android.view.View;

import unique.packagename.events.data.AudioAttachmentEventData;
import unique.packagename.features.player.GalleryAudioPlayerActivity;

/**
 * Listener for 'next track' button.
 */
public class NextTrackClickListener implements View.OnClickListener {
    public final GalleryAudioPlayerActivity activity;

    public NextTrackClickListener(GalleryAudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Past the last row the cursor wraps to the first, and that track is loaded into the
        // player.
        if (activity.cursor.moveToNext() || activity.cursor.moveToFirst()) {
            final GalleryAudioPlayer player = activity.audioPlayer;
            final String path = new AudioAttachmentEventData(activity.cursor).getLocalFilePath();
            // reset returns the player to idle, the state in which prepare's setDataSource is
            // accepted.
            player.player.pause();
            player.player.reset();
            player.prepare(path);
        } else {
            activity.cursor.moveToFirst();
        }
        activity.progressBar.setProgress(0);
        activity.updatePagerStatus(activity.cursor);
        // Restarts the progress loop for the new position.
        activity.audioPlayer.startProgressUpdates();
        activity.updatePlayPauseButtons(true);
    }
}
