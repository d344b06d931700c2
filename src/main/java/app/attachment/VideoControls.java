package app.attachment;

import android.content.Context;
import android.widget.MediaController;

/**
 * Playback controls of a video page in the attachment composer; once shown they stay until hidden.
 */
public class VideoControls extends MediaController {

    public VideoControls(Context context) {
        super(context);
    }

    public void showControls() {
        show(0);
    }
}
