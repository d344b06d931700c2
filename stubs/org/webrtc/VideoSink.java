// Stand-in for org.webrtc.VideoSink of the project's WebRTC fork: where a track's frames go (none here).
package org.webrtc;

public interface VideoSink {
}
