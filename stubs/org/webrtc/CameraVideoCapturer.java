// Stand-in for org.webrtc.CameraVideoCapturer of the project's WebRTC fork.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    /** Told when a switch is done; callers may pass null. */
    interface CameraSwitchHandler {
    }

    void switchCamera(CameraSwitchHandler handler);
}
