/*
 * Pauses the activity's player and shows the play button; the position is kept, so a later start
 * resumes from there.
 */
package app.gallery.audio;

import android.view.View;

import unique.packagename.features.player.GalleryAudioPlayerActivity;

public class PauseClickListener implements View.OnClickListener {
    public final GalleryAudioPlayerActivity activity;
    public PauseClickListener(GalleryAudioPlayerActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.audioPlayer.player.pause();
        activity.updatePlayPauseButtons(false);
    }
}
