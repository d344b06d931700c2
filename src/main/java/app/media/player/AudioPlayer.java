/*
 * Wraps a MediaPlayer with prepare-on-first-play, a progress bar and a progress refresh that
 * reschedules itself. On its first call, play prepares asynchronously, and the prepared callback
 * fits the VideoPlayer surface to the video's aspect ratio, sets prepared and calls startPlayback;
 * later calls go straight to startPlayback. startPlayback installs a PlaybackCompletionListener
 * and starts the updateTimerView chain, in which each ProgressTimerTask hops to the UI thread and
 * schedules the next task while the player is still playing. pause and completion call stopTimer,
 * which cancels the Timer and drops it; the helper classes read and write the shared public
 * fields.
 */
package app.media.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.Timer;

import app.logging.AppLogger;

@Deprecated
public class AudioPlayer {
    public Activity activity;
    public AudioManager audioManager;
    public MediaPlayer.OnCompletionListener completionListener;
    public MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * 0 at first, 1 while preparing and 2 once playback starts; setState turns these values into
     * progress bar visibility.
     */
    public int state = 0;
    public boolean looping = false;
    /**
     * Delay in milliseconds before each one-shot progress refresh, passed to Timer.schedule.
     */
    public int updateInterval = 1000;
    /**
     * Becomes null after stopTimer; updateTimerView creates a new Timer when it needs one.
     */
    public Timer timer = new Timer();
    public ProgressBar progressBar = null;
    /**
     * Set only in the prepared callback, so a player is prepared at most once through play.
     */
    public boolean prepared = false;
    public Uri uri = null;

    public void pause() {
        // The timer is stopped first, so no refresh is left pending while paused.
        stopTimer();
        this.mediaPlayer.pause();
    }

    public AudioPlayer(Activity activity) {
        new Handler();
        this.activity = activity;
        // The stream type is set before any data source or prepare call.
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public void play() {
        if (!this.prepared) {
            setState(1);
            try {
                this.mediaPlayer.prepareAsync();
            } catch (Exception e) {
                AppLogger.log.error("AudioPlayer: play()", e);
            }
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override // android.media.MediaPlayer.OnPreparedListener
                public void onPrepared(MediaPlayer mp) {
                    // Resize the surface so the video keeps its aspect ratio inside the view
                    VideoPlayer videoPlayer = (VideoPlayer) AudioPlayer.this;
                    int surfaceWidth = videoPlayer.surfaceView.getWidth();
                    int surfaceHeight = videoPlayer.surfaceView.getHeight();
                    float videoWidth = videoPlayer.mediaPlayer.getVideoWidth();
                    float videoHeight = videoPlayer.mediaPlayer.getVideoHeight();
                    float viewWidth = surfaceWidth;
                    float viewHeight = surfaceHeight;
                    float aspectRatio = videoWidth / videoHeight;
                    ViewGroup.LayoutParams layoutParams = videoPlayer.surfaceView.getLayoutParams();
                    // Compares the scale factors so the video fits inside the view. For a 1000x500
                    // view and a 640x480 video, 1000/640=1.56 is greater than 500/480=1.04, so the
                    // height stays 500 and the width becomes (int)(500*1.333)=666; otherwise the
                    // width is kept and the height is derived from it.
                    if (viewWidth / videoWidth > viewHeight / videoHeight) {
                        layoutParams.width = (int) (viewHeight * aspectRatio);
                        layoutParams.height = surfaceHeight;
                    } else {
                        layoutParams.width = surfaceWidth;
                        layoutParams.height = (int) (viewWidth / aspectRatio);
                    }
                    videoPlayer.surfaceView.setLayoutParams(layoutParams);
                    AudioPlayer.this.prepared = true;
                    AudioPlayer.this.setState(2);
                    AudioPlayer.this.startPlayback();
                }
            });
            return;
        }
        setState(2);
        startPlayback();
    }

    /**
     * Visibility changes only when the value differs from the current one: 1 hides the bar and 2
     * shows it. Any other value is just stored, and the field is written even when it is
     * unchanged.
     */
    public final void setState(int state) {
        if (this.state != state) {
            if (state == 1) {
                ProgressBar progressBar = this.progressBar;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            } else if (state == 2) {
                ProgressBar progressBar = this.progressBar;
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
        this.state = state;
    }

    /**
     * Starting playback also begins the self-rescheduling progress refresh in updateTimerView.
     */
    public void startPlayback() {
        this.mediaPlayer.start();
        // Set again on every start, replacing the previous listener with one that forwards to
        // completionListener.
        this.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        updateTimerView();
        this.activity.runOnUiThread(new UiUpdateTask(this, true));
    }

    /**
     * A cancelled Timer cannot take new tasks, so it is dropped here and updateTimerView creates
     * a fresh one.
     */
    public final void stopTimer() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
        this.activity.runOnUiThread(new UiUpdateTask(this, false));
    }

    /**
     * Progress is a percentage. At 30000 ms of a 120000 ms duration it is 25, truncated to int for
     * the bar, and a zero duration leaves it at 0 so there is no division by zero.
     */
    public final void updateTimerView()
    {
        if (mediaPlayer == null)
            return;

        boolean isOngoing = mediaPlayer.isPlaying();
        int currentPosition = mediaPlayer.getCurrentPosition();
        float progress = 0;
        int duration = mediaPlayer.getDuration();
        if (duration != 0)
            progress = (float)currentPosition/(float)duration * 100;

        if (progressBar != null)
            progressBar.setProgress((int)progress);

        AppLogger.log.debug("AudioPlayer updateTimerView() isOngoing: " + isOngoing
                + " duration: " + duration
                + " progress: " + progress
                + " currentPosition: " + currentPosition
                );

        // A task is scheduled only while playing, so the chain ends by itself after pause or
        // completion. Each call schedules a single one-shot task.
        if (isOngoing) {
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new ProgressTimerTask(this), updateInterval);
        }
    }


}
