// Stand-in for org.webrtc.MediaStreamTrack of the project's WebRTC fork; no media flows.
package org.webrtc;

public class MediaStreamTrack {

    private final String kind;
    private boolean enabled = true;

    MediaStreamTrack(String kind) {
        this.kind = kind;
    }

    /** "audio" or "video". */
    public String kind() {
        return kind;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
