package app.contactinfo;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.media.player.VideoPlayer;

import app.logging.AppLogger;

import java.io.IOException;
import java.util.Map;

/**
 * Builds and starts the player only once the surface exists, since video is rendered onto it.
 */
public class SurfaceCallback implements SurfaceHolder.Callback {
    public final AudioPlayerFragment fragment;

    public SurfaceCallback(AudioPlayerFragment fragment1) {
        this.fragment = fragment1;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppLogger.log.debug( "ContactInfo First surface created!");
        AudioPlayerFragment fragment1 = fragment;

        // Each time the surface is created a new player replaces the fragment's previous one,
        // which is released first.
        if (fragment1.playerWrapper != null && fragment1.playerWrapper.mediaPlayer != null) {
            fragment1.playerWrapper.mediaPlayer.release();
            fragment1.playerWrapper.mediaPlayer = null;
        }
        fragment1.playerWrapper = new VideoPlayer(fragment1.getActivity());
        fragment1.playButton.setOnClickListener(new PlayPauseClickListener(fragment1));
        fragment1.seekBar.setOnSeekBarChangeListener(new SeekBarListener(fragment1));
        fragment1.surfaceView.setOnClickListener(new CloseClickListener(fragment1));
        fragment1.playerWrapper.completionListener = new PlaybackCompletionListener(fragment1);

        VideoPlayer playerWrapper = fragment1.playerWrapper;
        SurfaceView videoSurfaceView = fragment1.surfaceView;
        // The player must draw to this surface before the data source is set and playback starts.
        playerWrapper.mediaPlayer.setSurface(videoSurfaceView.getHolder().getSurface());
        playerWrapper.surfaceView = videoSurfaceView;

        playerWrapper.uri = fragment1.audioUri;
        playerWrapper.looping = fragment1.looping;

        playerWrapper.progressBar = fragment1.seekBar;
        try {
            // Auth headers go with the request for the URI.
            Map<String, String> headers = playerWrapper.getAuthHeaders();
            playerWrapper.mediaPlayer.setDataSource(playerWrapper.activity, playerWrapper.uri, headers);

        } catch (IOException e) {
            // A failed data source is only logged; looping is still set and playback still
            // started.
            AppLogger.log.error( "Audio Play Exception ", e);
        }
        playerWrapper.mediaPlayer.setLooping(playerWrapper.looping);
        fragment1.playerWrapper.play2();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Nothing is released here; player teardown happens in the fragment's onDestroy.
        AppLogger.log.debug("ContactInfo First surface destroyed!");
    }
}
