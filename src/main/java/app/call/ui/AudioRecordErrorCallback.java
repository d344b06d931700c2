/*
 * WebRTC's audio recorder calls onError with its message, and this callback passes that message,
 * with the client it was built for, to PeerConnectionRTCClient.reportError.
 */
package app.call.ui;

import org.webrtc.voiceengine.WebRtcAudioRecord;

/**
 * Reports an audio record error of the peer connection.
 */
public class AudioRecordErrorCallback implements WebRtcAudioRecord.ErrorCallback {
    public final PeerConnectionRTCClient client;

    public AudioRecordErrorCallback(PeerConnectionRTCClient client) {
        this.client = client;
    }

    @Override
    public void onError(String errorMessage) {
        PeerConnectionRTCClient.reportError(client, errorMessage);
    }
}
