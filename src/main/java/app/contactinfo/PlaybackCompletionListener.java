/*
 * Puts the play button back to the play_arrow icon when playback reaches its end; SurfaceCallback
 * installs it as the player's completionListener.
 */
package app.contactinfo;

import android.media.MediaPlayer;

import com.cloudphone.xwebphone.R;

public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener{
    public final AudioPlayerFragment fragment;

    public PlaybackCompletionListener(AudioPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        fragment.playButton.setImageResource(R.drawable.play_arrow);
    }
}
