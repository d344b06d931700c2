// Stand-in for org.webrtc.VideoTrack of the project's WebRTC fork; no frames reach the sinks.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {

    VideoTrack() {
        super("video");
    }

    public void addSink(VideoSink sink) {
    }
}
