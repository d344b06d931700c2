/*
 * Completion listener that startPlayback installs. It first forwards to the player's optional
 * completionListener, then stops the refresh timer and sets the progress bar to 100, so the bar
 * ends full whatever the last periodic refresh showed.
 */
package app.media.player;

import android.media.MediaPlayer;
import android.widget.ProgressBar;

import app.logging.AppLogger;

public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioPlayer player;

    public PlaybackCompletionListener(AudioPlayer player) {
        this.player = player;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mp) {
        MediaPlayer.OnCompletionListener onCompletionListener = this.player.completionListener;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
        this.player.stopTimer();
        ProgressBar progressBar = this.player.progressBar;
        if (progressBar != null) {
            progressBar.setProgress(100);
        }
        AppLogger.log.debug("AudioPlayer: onCompletion");
    }
}
