// Stand-in for org.webrtc.voiceengine.WebRtcAudioRecord of the project's WebRTC fork: nothing is
// recorded, so no samples and no errors are ever reported.
package org.webrtc.voiceengine;

public class WebRtcAudioRecord {

    public interface SamplesReadyCallback {
    }

    public interface ErrorCallback {
        void onError(String errorMessage);
    }

    public static void setOnAudioSamplesReady(SamplesReadyCallback callback) {
    }

    public static void setErrorCallback(ErrorCallback callback) {
    }
}
