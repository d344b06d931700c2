/*
 * On a click, seeks the player to the point the progress bar shows, starts playback, restarts
 * progress polling and shows the playing state.
 */
package app.gallery.audio;

import android.view.View;

import unique.packagename.features.player.GalleryAudioPlayerActivity;

public class SeekToProgressClickListener implements View.OnClickListener {
    public final GalleryAudioPlayerActivity activity;
    public SeekToProgressClickListener(GalleryAudioPlayerActivity activity) {
        this.activity = activity;
    }
    public void onClick(View view) {
        GalleryAudioPlayer gap = activity.audioPlayer;
        int position = activity.progressBar.getProgress();
        int duration = gap.player.getDuration();
        // The bar holds a percentage, so e.g. 50 of a 90000 ms track gives 45000 ms.
        position = position * duration / 100;
        gap.player.seekTo(position);
        gap.player.start();
        activity.audioPlayer.startProgressUpdates();
        activity.updatePlayPauseButtons(true);
    }
}
