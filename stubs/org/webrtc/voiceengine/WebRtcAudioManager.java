// Stand-in for org.webrtc.voiceengine.WebRtcAudioManager of the project's WebRTC fork; no audio device.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {

    public static void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
    }
}
