/*
 * Runs on the UI thread to copy the player's position into the activity: elapsed time, remaining
 * time with a leading minus, and a 0–100 progress bar value.
 */
package app.gallery.audio;

import android.media.MediaPlayer;

import unique.packagename.features.player.GalleryAudioPlayerActivity;

public class ProgressUpdater implements Runnable {
    public final GalleryPlayerHost host;
    public final MediaPlayer player;

    public ProgressUpdater(GalleryPlayerHost host, MediaPlayer player) {
        this.host = host;
        this.player = player;
    }


    public void run() {
        final GalleryAudioPlayerActivity activity = host.activity;
        final MediaPlayer player = this.player;
        if (player == null) return;

        final boolean playing = player.isPlaying();
        final int current = player.getCurrentPosition();
        final int duration = player.getDuration();

        if (activity.currentTimeText != null) {
            activity.currentTimeText.setText(activity.formatTime(current));
        }

        if (activity.leftTimeText != null) {
            activity.leftTimeText.setText(
                    new StringBuilder("-")
                            .append(activity.formatTime(duration - current))
                            .toString());
        }

        // Percentage played, e.g. 30000 ms of 120000 ms gives 25; a zero duration yields 0 instead
        // of dividing by it.
        float progress = duration != 0 ? ((float) current / duration * 100) : 0;

        // The bar only moves forward here, so a lower value is not written; callers set it to 0
        // when the track changes.
        if (activity.progressBar.getProgress() <= progress) {
            activity.progressBar.setProgress((int) progress);
        }

        // Schedules the next refresh only while playing, so polling stops on pause or completion.
        if (playing) activity.audioPlayer.startProgressUpdates();
    }
}
