/*
 * When playback reaches the end, rewinds the player to the start, empties the activity's progress
 * bar and shows the paused button state.
 */
package app.gallery.audio;

import android.media.MediaPlayer;

public class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final GalleryPlayerHost host;

    public CompletionListener(GalleryPlayerHost host) {
        this.host = host;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
        host.activity.progressBar.setProgress(0);
        host.activity.updatePlayPauseButtons(false);
    }
}
