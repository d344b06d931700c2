/*
 * Flips the client's current capturer to the other camera; a null capturer, or one that is not a
 * camera capturer, is left alone, and no completion handler is given.
 */
package app.call.ui;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoCapturer;

public class CameraSwitchTask implements Runnable {
    public final PeerConnectionRTCClient owner;

    public CameraSwitchTask(PeerConnectionRTCClient client) {
        this.owner = client;
    }

    @Override
    public void run() {
        VideoCapturer capturer = this.owner.videoCapturer;
        if (capturer instanceof CameraVideoCapturer) {
            ((CameraVideoCapturer) capturer).switchCamera(null);
        }
    }
}
