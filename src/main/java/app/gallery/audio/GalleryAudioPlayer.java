/*
 * Wraps one MediaPlayer on the music stream: prepare loads a source and starts playback once
 * asynchronous preparation finishes. startProgressUpdates schedules a single refresh of the host
 * activity's progress views. ProgressUpdater calls it again while playing, so refreshes chain on
 * one reused Timer. host must be a GalleryPlayerHost before updates can run.
 */
package app.gallery.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class GalleryAudioPlayer {
    public PlayerHost host;
    public Timer timer;
    public MediaPlayer player;

    public GalleryAudioPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }


    /**
     * The player must be idle, either new or after reset, for setDataSource to succeed; the track
     * listeners reset it before calling this.
     */
    public void prepare(String url) {
        try {
            player.setDataSource(url);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaplayer) {
                    player.start();
                }
            });
        } catch (IOException e) {
            Log.e("GalleryAudioPlayer", "", e);
        }
    }

    public void startProgressUpdates() {
        if (host == null) {
            return;
        }

        if (this.timer == null) {
            this.timer = new Timer();
        }
        // Runs once, 100 ms later, on the timer's own thread, so the view update is posted to the
        // activity's UI thread.
        this.timer.schedule(new TimerTask() {
            public void run() {
                GalleryPlayerHost playerHost = (GalleryPlayerHost) GalleryAudioPlayer.this.host;
                playerHost.activity.runOnUiThread(new ProgressUpdater(playerHost, GalleryAudioPlayer.this.player));
            }
        }, 100L);
        // The host is cast to GalleryPlayerHost here and in the task, so another PlayerHost
        // implementation would throw ClassCastException.
        GalleryPlayerHost playerHost = (GalleryPlayerHost) this.host;
        this.player.setOnCompletionListener(new CompletionListener(playerHost));
    }

    /**
     * A generic interface for an object that hosts a {@link GalleryAudioPlayer}.
     */
    public interface PlayerHost {
    }
}
