/*
 * Lets the seek bar drive the player. Dragging pauses playback if it was running, each user change
 * seeks, and releasing resumes only what this listener paused.
 */
package app.contactinfo;

import android.widget.SeekBar;

import app.media.player.AudioPlayer;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final AudioPlayerFragment fragment;
    public boolean wasPlaying;

    public SeekBarListener(AudioPlayerFragment fragment) {
        this.fragment = fragment;
        this.wasPlaying = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            AudioPlayer player = fragment.playerWrapper;
            // Progress is read as a percentage of the duration: for 200000 ms and progress 25,
            // seekTo(50000). Changes not made by the user are ignored.
            float progressPercent = (float) player.mediaPlayer.getDuration() * progress / 100.0F;
            player.mediaPlayer.seekTo((int)progressPercent);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (fragment.playerWrapper.mediaPlayer.isPlaying()) {
            fragment.playerWrapper.pause();
            // wasPlaying records that this listener did the pausing, so a drag that began while
            // paused does not start playback on release.
            wasPlaying = true;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (wasPlaying) {
            wasPlaying = false;
            fragment.playerWrapper.play();
        }
    }
}
