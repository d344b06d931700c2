/*
 * Toggles playback on click, choosing by whether the media player is playing, and swaps the button
 * icon to match: play_arrow when paused, ic_calling_toggle_hold while playing. SurfaceCallback
 * attaches it only after creating playerWrapper.
 */
package app.contactinfo;

import android.view.View;

import com.cloudphone.xwebphone.R;

public class PlayPauseClickListener implements View.OnClickListener{
    public final AudioPlayerFragment fragment;

    public PlayPauseClickListener(AudioPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.playerWrapper.mediaPlayer.isPlaying()) {
            fragment.playerWrapper.pause();
            fragment.playButton.setImageResource(R.drawable.play_arrow);
        }
        else {
            fragment.playerWrapper.play();
            fragment.playButton.setImageResource(R.drawable.ic_calling_toggle_hold);
        }
    }
}
