// Stand-in for org.webrtc.EglBase of the project's WebRTC fork; nothing is drawn.
package org.webrtc;

public interface EglBase {

    interface Context {
    }

    Context getEglBaseContext();

    void release();
}
