package app.media.player;

import android.app.Activity;
import android.view.SurfaceView;

@Deprecated
public class VideoPlayer extends AuthorizedAudioPlayer {
    /**
     * Must be set before play prepares, since onPrepared resizes this view.
     */
    public SurfaceView surfaceView;

    public VideoPlayer(Activity activity) {
        super(activity);
    }
}
