/*
 * When the user releases the seek bar, converts its 0–100 value into milliseconds, seeks there,
 * resumes playback and restarts progress polling; the other callbacks do nothing.
 */
package app.gallery.audio;

import android.widget.SeekBar;

import unique.packagename.features.player.GalleryAudioPlayerActivity;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final GalleryAudioPlayerActivity activity;
    public SeekBarListener(GalleryAudioPlayerActivity activity) {
        this.activity = activity;
    }
    public void onStartTrackingTouch(SeekBar seekBar) {}
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.updatePlayPauseButtons(true);
        GalleryAudioPlayer player = activity.audioPlayer;
        int position = seekBar.getProgress();
        int duration = player.player.getDuration();
        // E.g. progress 40 of a 250000 ms track gives 10000000 / 100 = 100000 ms; multiplying
        // first keeps integer precision.
        position = position * duration / 100;
        player.player.seekTo(position);
        player.player.start();
        activity.audioPlayer.startProgressUpdates();
    }
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
}
