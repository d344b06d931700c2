// Stand-in for org.webrtc.MediaStream of the project's WebRTC fork (with its video track helpers).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {

    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();

    /**
     * Always true, even for a duplicate; the real stream asks native code.
     */
    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    public boolean removeTrack(VideoTrack track) {
        return videoTracks.remove(track);
    }

    public boolean hasVideoTrack() {
        return !videoTracks.isEmpty();
    }

    public VideoTrack getVideoTrack() {
        return videoTracks.isEmpty() ? null : videoTracks.get(0);
    }
}
