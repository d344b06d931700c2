/*
 * Moves the activity's cursor back one row, wrapping from the first row to the last, and loads
 * that row's local audio file into the player. It then empties the progress bar, refreshes the
 * pager status, restarts progress polling and shows the playing state.
 */
package app.gallery.audio;

import android.view.View;

import unique.packagename.events.data.AudioAttachmentEventData;
import unique.packagename.features.player.GalleryAudioPlayerActivity;

/**
 * Listener for 'previous track' button.
 */
public class PreviousTrackClickListener implements View.OnClickListener {
    public final GalleryAudioPlayerActivity activity;

    public PreviousTrackClickListener(GalleryAudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Before the first row the cursor wraps to the last, and that track is loaded.
        if (activity.cursor.moveToPrevious() || activity.cursor.moveToLast()) {
            final GalleryAudioPlayer player = activity.audioPlayer;
            final String path = new AudioAttachmentEventData(activity.cursor).getLocalFilePath();
            player.player.pause();
            // reset returns the player to idle, which prepare needs before it can set a new data
            // source.
            player.player.reset();
            player.prepare(path);
        } else {
            // Reached only when both moves fail, which for a cursor means it has no rows, so
            // nothing is loaded.
            activity.cursor.moveToLast();
        }
        activity.progressBar.setProgress(0);
        activity.updatePagerStatus(activity.cursor);
        activity.audioPlayer.startProgressUpdates();
        activity.updatePlayPauseButtons(true);
    }
}
