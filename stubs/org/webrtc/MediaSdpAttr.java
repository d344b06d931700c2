// Stand-in for org.webrtc.MediaSdpAttr of the project's WebRTC fork: one SDP line ("a=rtpmap:111 opus/48000").
package org.webrtc;

public class MediaSdpAttr {

    private final String line;

    private MediaSdpAttr(String line) {
        this.line = line;
    }

    public static MediaSdpAttr parseAttr(String line) {
        return new MediaSdpAttr(line);
    }

    /** The line's type letter, e.g. 'a' or 'o'. */
    public char getKey() {
        return line.isEmpty() ? 0 : line.charAt(0);
    }

    public String getFullLine() {
        return line;
    }

    /** For "a=name:value" or "a=name", the name; null for other lines. */
    String getName() {
        if (getKey() != 'a') {
            return null;
        }
        int colon = line.indexOf(':');
        return colon < 0 ? line.substring(2) : line.substring(2, colon);
    }
}
