/*
 * WebRTC's audio playback track calls onError with its message, and this callback passes that
 * message, with the client it holds, to PeerConnectionRTCClient.reportError.
 */
package app.call.ui;

import org.webrtc.voiceengine.WebRtcAudioTrack;

/**
 * Reports an audio track error of the peer connection.
 */
public class AudioTrackErrorCallback implements WebRtcAudioTrack.ErrorCallback {
    public final PeerConnectionRTCClient client;

    public AudioTrackErrorCallback(PeerConnectionRTCClient client) {
        this.client = client;
    }

    @Override
    public void onError(String errorMessage) {
        PeerConnectionRTCClient.reportError(client, errorMessage);
    }
}
