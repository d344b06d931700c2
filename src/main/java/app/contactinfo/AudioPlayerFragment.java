/*
 * Plays the media at the "uri" argument on a SurfaceView with a play button and seek bar, looping
 * if the "looping" argument is set. onCreateView only reads the arguments and inflates the views.
 * SurfaceCallback builds the player later, once the surface exists, and onDestroy tears it down.
 * The public fields are the state shared with the listener classes in this package, which read the
 * views and playerWrapper directly.
 */
package app.contactinfo;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import app.media.player.AudioPlayer;
import app.media.player.VideoPlayer;

public class AudioPlayerFragment extends Fragment {

    public boolean looping;

    public Uri audioUri;

    public SurfaceView surfaceView;
    public ImageView playButton;
    public AppCompatSeekBar seekBar;


    public VideoPlayer playerWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout with SurfaceView
        Bundle extras = getArguments();
        // Arguments are required: extras is used without a null check.
        audioUri = extras.getParcelable("uri");
        looping = extras.getBoolean("looping");

        View view = inflater.inflate(R.layout.surface_fragment, container, false);
        surfaceView = (SurfaceView) view.findViewById(R.id.surface);
        playButton = (ImageView) view.findViewById(R.id.play);
        seekBar = (AppCompatSeekBar) view.findViewById(R.id.seek_bar);

        // Nothing plays yet. SurfaceCallback creates playerWrapper and attaches every listener
        // when the surface is ready, so playerWrapper stays null until then.
        surfaceView.getHolder().addCallback(new SurfaceCallback(this));

        return view;
    }

    @Override
    public void onDestroy() {
        // playerWrapper is null until the surface has been created, so there may be nothing to
        // release.
        AudioPlayer player = this.playerWrapper;
        if (player == null) {
            super.onDestroy();
            return;
        }
        // Playback is paused only if it is running, then the player is reset and released. Nulling
        // mediaPlayer afterwards makes SurfaceCallback's null check skip a second release.
        if (player.mediaPlayer.isPlaying()) {
            player.pause();
        }
        player.setState(0);
        player.mediaPlayer.reset();
        player.prepared = false;
        player.completionListener = null;
        player.mediaPlayer.release();
        player.mediaPlayer = null;
        player.activity = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
