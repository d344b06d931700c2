// Stand-in for org.webrtc.voiceengine.WebRtcAudioUtils of the project's WebRTC fork; no audio processing.
package org.webrtc.voiceengine;

public class WebRtcAudioUtils {

    public static void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
    }

    public static void setWebRtcBasedNoiseSuppressor(boolean enable) {
    }
}
