// Stand-in for org.webrtc.MediaCodecVideoEncoder of the project's WebRTC fork: no hardware codec here.
package org.webrtc;

public class MediaCodecVideoEncoder {

    public static boolean isVp8HwSupported() {
        return false;
    }
}
