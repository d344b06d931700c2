// Stand-in for org.webrtc.AudioSource of the project's WebRTC fork; no sound.
package org.webrtc;

public class AudioSource {

    public void dispose() {
    }
}
