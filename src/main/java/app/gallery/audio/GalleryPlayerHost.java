package app.gallery.audio;

import unique.packagename.features.player.GalleryAudioPlayerActivity;

/**
 * Links the player to the activity that shows its progress.
 */
public class GalleryPlayerHost implements GalleryAudioPlayer.PlayerHost {

    /**
     * Activity whose views receive progress and completion updates. Timer callbacks reach it
     * through runOnUiThread.
     */
    public final GalleryAudioPlayerActivity activity;

    public GalleryPlayerHost(GalleryAudioPlayerActivity activity) {
        this.activity = activity;
    }
}
