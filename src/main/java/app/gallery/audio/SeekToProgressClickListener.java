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
        int i = activity.progressBar.getProgress();
        int j = gap.player.getDuration();
        // Converts the 0–100 bar position to milliseconds. For example, 50 of 180000 ms gives
        // 90000, and playback resumes there.
        i = i * j / 100;
        gap.player.seekTo(i);
        gap.player.start();
        activity.audioPlayer.startProgressUpdates();
        activity.updatePlayPauseButtons(true);
    }
}
