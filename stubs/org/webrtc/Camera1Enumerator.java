// Stand-in for org.webrtc.Camera1Enumerator of the project's WebRTC fork: two named cameras whose
// capturers deliver no frames.
package org.webrtc;

import android.content.Context;

public class Camera1Enumerator {

    public Camera1Enumerator(boolean captureToTexture) {
    }

    public String[] getDeviceNames() {
        // Fixed names; the real enumerator lists the device's cameras.
        return new String[] {"front", "back"};
    }

    public boolean isFrontFacing(String deviceName) {
        return "front".equals(deviceName);
    }

    public CameraVideoCapturer createCapturer(String deviceName, Object eventsHandler) {
        // All methods are empty: no frame reaches any observer.
        return new CameraVideoCapturer() {
            @Override
            public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
            }

            @Override
            public void startCapture(int width, int height, int fps) {
            }

            @Override
            public void stopCapture() {
            }

            @Override
            public boolean isScreencast() {
                return false;
            }

            @Override
            public void dispose() {
            }

            @Override
            public void switchCamera(CameraSwitchHandler handler) {
            }
        };
    }
}
