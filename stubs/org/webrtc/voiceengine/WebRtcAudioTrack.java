// Stand-in for org.webrtc.voiceengine.WebRtcAudioTrack of the project's WebRTC fork: nothing is
// played, so no error is ever reported.
package org.webrtc.voiceengine;

public class WebRtcAudioTrack {

    public interface ErrorCallback {
        void onError(String errorMessage);
    }

    public static void setErrorCallback(ErrorCallback callback) {
    }
}
