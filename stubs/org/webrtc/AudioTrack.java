// Stand-in for org.webrtc.AudioTrack of the project's WebRTC fork; no sound.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    AudioTrack() {
        super("audio");
    }
}
