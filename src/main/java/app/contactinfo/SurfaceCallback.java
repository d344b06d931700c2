/*
 * Builds and starts the player when the fragment's surface is created. It replaces any old player
 * and attaches the play, seek, close and completion listeners. It then points the player at the
 * surface, copies the URI and looping flag from the fragment, and sets the data source with the
 * player's auth headers before playing. surfaceChanged does nothing and surfaceDestroyed only
 * logs, so teardown is left to the fragment's onDestroy.
 */
package app.contactinfo;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.media.player.VideoPlayer;

import app.logging.AppLogger;

import java.io.IOException;
import java.util.Map;

public class SurfaceCallback implements SurfaceHolder.Callback {
    public final AudioPlayerFragment fragment;

    public SurfaceCallback(AudioPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppLogger.log.debug( "ContactInfo First surface created!");

        // Each time the surface is created a new player replaces the fragment's previous one,
        // which is released first.
        if (fragment.playerWrapper != null && fragment.playerWrapper.mediaPlayer != null) {
            fragment.playerWrapper.mediaPlayer.release();
            fragment.playerWrapper.mediaPlayer = null;
        }
        // Listeners are attached only after the new player exists, since each one reads
        // fragment.playerWrapper when it fires.
        fragment.playerWrapper = new VideoPlayer(fragment.getActivity());
        fragment.playButton.setOnClickListener(new PlayPauseClickListener(fragment));
        fragment.seekBar.setOnSeekBarChangeListener(new SeekBarListener(fragment));
        fragment.surfaceView.setOnClickListener(new CloseClickListener(fragment));
        fragment.playerWrapper.completionListener = new PlaybackCompletionListener(fragment);

        VideoPlayer playerWrapper = fragment.playerWrapper;
        SurfaceView videoSurfaceView = fragment.surfaceView;
        playerWrapper.mediaPlayer.setSurface(videoSurfaceView.getHolder().getSurface());
        playerWrapper.surfaceView = videoSurfaceView;

        playerWrapper.uri = fragment.audioUri;
        playerWrapper.looping = fragment.looping;

        playerWrapper.progressBar = fragment.seekBar;
        try {
            // The headers from getAuthHeaders go with the URI, so the request for the media
            // carries them.
            Map<String, String> headers = playerWrapper.getAuthHeaders();
            playerWrapper.mediaPlayer.setDataSource(playerWrapper.activity, playerWrapper.uri, headers);

        } catch (IOException e) {
            // A failed data source is only logged; looping and play still run afterwards.
            AppLogger.log.error( "Audio Play Exception ", e);
        }
        playerWrapper.mediaPlayer.setLooping(playerWrapper.looping);
        fragment.playerWrapper.play();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AppLogger.log.debug("ContactInfo First surface destroyed!");
    }
}
