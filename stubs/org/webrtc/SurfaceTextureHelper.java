// Stand-in for org.webrtc.SurfaceTextureHelper of the project's WebRTC fork; no texture, no thread.
package org.webrtc;

public class SurfaceTextureHelper {

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
