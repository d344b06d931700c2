// Stand-in for org.webrtc.MediaSdp of the project's WebRTC fork: one media section of an SDP,
// given without its "m=" prefix (e.g. "audio 9 UDP/TLS/RTP/SAVPF 111\r\na=sendrecv\r\n").
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaSdp {

    /** The section's direction attribute; SENDRECV when it has none. */
    public enum MediaState { SENDRECV, SENDONLY, RECVONLY, INACTIVE }

    private final String mediaLine;
    private final List<MediaSdpAttr> attrs = new ArrayList<>();

    public MediaSdp(String section, int mediaPos) {
        String[] lines = section.split("\r\n");
        mediaLine = lines[0];
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].isEmpty()) {
                attrs.add(MediaSdpAttr.parseAttr(lines[i]));
            }
        }
    }

    public int getPort() {
        return Integer.parseInt(mediaLine.split(" ")[1]);
    }

    /** The a=fingerprint value, or "" without one. */
    public String getFingerprint() {
        for (MediaSdpAttr attr : attrs) {
            if ("fingerprint".equals(attr.getName())) {
                return attr.getFullLine().substring("a=fingerprint:".length());
            }
        }
        return "";
    }

    public MediaState getMediaState() {
        for (MediaSdpAttr attr : attrs) {
            for (MediaState state : MediaState.values()) {
                if (state.name().toLowerCase(Locale.ROOT).equals(attr.getName())) {
                    return state;
                }
            }
        }
        return MediaState.SENDRECV;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("m=").append(mediaLine).append("\r\n");
        for (MediaSdpAttr attr : attrs) {
            sb.append(attr.getFullLine()).append("\r\n");
        }
        return sb.toString();
    }

    /** Collects attributes to drop and lines to add; build() applies them once. */
    public class FilterBuilder {
        private final List<String> filterOut = new ArrayList<>();
        private final List<String> added = new ArrayList<>();

        public void addFilterOutAttr(String name) {
            filterOut.add(name);
        }

        public void append(String line) {
            added.add(line);
        }

        public void build() {
            attrs.removeIf(attr -> filterOut.contains(attr.getName()));
            for (String line : added) {
                attrs.add(MediaSdpAttr.parseAttr(line));
            }
            filterOut.clear();
            added.clear();
        }
    }
}
