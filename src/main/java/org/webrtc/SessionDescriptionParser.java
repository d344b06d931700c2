/*
 * Parses an SDP text into session-level lines plus one audio and one video section, and can
 * rebuild it with an edited origin line. parseSdp first drops every line containing
 * "vps-candidate", then cuts the text at each "m=". The first chunk is read line by line into
 * lines, taking the o= and c= fields on the way; later audio or video chunks become MediaSdp
 * objects. getModifiedSdp writes the session lines back in their stored order, regenerating the o=
 * line from the fields, then appends audio and video. The inner FilterBuilder forwards filter
 * calls to the sections that exist at the time it is built.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class SessionDescriptionParser {

    /**
     * Session-level lines in input order, each parsed by MediaSdpAttr; the o= and c= lines are
     * kept here too, and FilterBuilder.append adds to the end.
     */
    private List<MediaSdpAttr> lines = new ArrayList<>();
    public String originUser;
    public String originId;
    public String originAddr;
    public long originVersion;
    private MediaSdp audio;
    private MediaSdp video;
    public String connection;
    /**
     * Stays 0 unless set through setCallId or parseSdp(SessionDescription); it is passed through
     * to the SessionDescription results unchanged.
     */
    private int callId;
    private SessionDescription.Type type;
    public String description;

    public void setType(SessionDescription.Type type) {
        this.type = type;
    }

    private SessionDescriptionParser() {
    }

    public static SessionDescriptionParser parseSdp(String description) {
        SessionDescriptionParser parser = new SessionDescriptionParser();
        parser.description = removeVPSCandidates(description);
        Scanner scan = new Scanner(parser.description);
        // Scanner splits at every occurrence of "m=" and drops it, so each later chunk starts with
        // the media type, e.g. "audio 9 UDP/...".
        scan.useDelimiter("m=");
        String origin = scan.next();
        parseBase(origin, parser);
        // Counts only audio and video sections, e.g. audio then video gives 0 and 1; other media
        // kinds are skipped and take no index, and a second audio section replaces the first.
        int mediaPos = 0;
        while (scan.hasNext()) {
            String mediaLine = scan.next();
            if (mediaLine.startsWith("audio")) {
                parser.audio = parser.parseMedia(mediaLine, mediaPos++);
            } else if (mediaLine.startsWith("video")) {
                parser.video = parser.parseMedia(mediaLine, mediaPos++);
            }
        }
        scan.close();
        return parser;
    }

    private static void parseBase(String origin, SessionDescriptionParser parser) {
        String line;
        Scanner scan = new Scanner(origin);
        scan.useDelimiter("\r\n");
        while (scan.hasNext()) {
            line = scan.next();
            if (line.startsWith("o=")) {
                parser.parseOrigin(line.substring(2));
            } else if (line.startsWith("c=")) {
                parser.parseConnectionLine(line.substring(2));
            }
            // Every line is stored, including o= and c=, so the rebuilt SDP keeps the original
            // line order.
            parser.lines.add(MediaSdpAttr.parseAttr(line));
        }
        scan.close();
    }

    /**
     * Rejoins the kept lines with "\r\n" and ends the last one with it too, e.g.
     * "v=0\r\na=vps-candidate:x\r\ns=-" becomes "v=0\r\ns=-\r\n"; lines split only by "\n" stay
     * joined in one token.
     */
    private static String removeVPSCandidates(String sdp) {
        Scanner scan = new Scanner(sdp);
        scan.useDelimiter("\r\n");
        final String lineDelimiter = "\r\n";
        StringBuilder modSdp = new StringBuilder();
        String line;
        while (scan.hasNext()) {
            line = scan.next();
            if (line.contains("vps-candidate")) {
                continue;
            }
            modSdp.append(line).append(lineDelimiter);
        }
        return modSdp.toString();
    }

    private void parseOrigin(String origin) {
        Scanner scan = new Scanner(origin);
        scan.useDelimiter(" ");
        this.originUser = scan.next();
        this.originId = scan.next();
        this.originVersion = scan.nextLong();
        scan.next();
        scan.next();
        this.originAddr = scan.next();
        scan.close();
    }

    private void parseConnectionLine(String connectionLine) {
        Scanner scan = new Scanner(connectionLine);
        scan.useDelimiter(" ");
        scan.next();
        scan.next();
        this.connection = scan.next();
        scan.close();
    }

    private MediaSdp parseMedia(String mediaLine, int mediaPos) {
        return new MediaSdp(mediaLine, mediaPos);
    }

    public SessionDescription getDescription() {
        // Returns the filtered text as parsed, not the rebuilt one; type is null unless it was
        // set.
        return new SessionDescription(callId, type, description);
    }

    public static SessionDescriptionParser parseSdp(SessionDescription sdp) {
        SessionDescriptionParser parser = parseSdp(sdp.description);
        parser.setType(sdp.type);
        parser.setCallId(sdp.callId);
        return parser;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public String getOriginId() {
        return this.originId;
    }

    public String getOriginAddress() {
        return this.originAddr;
    }

    public long getOriginVersion() {
        return this.originVersion;
    }

    /**
     * Builds a new list on each call holding only session entries whose key is 'a'.
     */
    public List<MediaSdpAttr> getAttrs() {
        List<MediaSdpAttr> attrs = new ArrayList<>();
        for (MediaSdpAttr attr : lines) {
            if (attr.getKey() == 'a') {
                attrs.add(attr);
            }
        }
        return attrs;
    }

    public SessionDescription.Type getType() {
        return type;
    }

    public SessionDescription getModifiedDescription() {
        return new SessionDescription(callId, type, getModifiedSdp());
    }

    public String getModifiedSdp() {
        StringBuilder sdp = new StringBuilder();
        for (MediaSdpAttr attr : lines) {
            if (attr.getKey() != 'o') {
                sdp.append(attr.getFullLine()).append("\r\n");
            } else {
                // The origin line is written from the current fields with a fixed "IN IP4", so
                // changes to originVersion or the other public fields show up here.
                sdp.append("o=").append(this.originUser).append(" ").append(getOriginId()).append(" ").append(getOriginVersion()).append(" ").append("IN IP4 ").append(getOriginAddress()).append("\r\n");
            }
        }
        // Audio is always written before video, whatever their order in the input.
        if (getAudioSdp() != null) {
            sdp.append(getAudioSdp().toString());
        }
        if (getVideoSdp() != null) {
            sdp.append(getVideoSdp().toString());
        }
        return sdp.toString();
    }

    public String getConnection() {
        return connection;
    }

    public FilterBuilder getFilterBuilder() {
        return new FilterBuilder();
    }

    public MediaSdp getAudioSdp() {
        return this.audio;
    }

    public MediaSdp getVideoSdp() {
        return video;
    }

    /**
     * Captures the audio and video sections when constructed; a getter returns null for a missing
     * section, and build must be called to apply the collected filters.
     */
    public class FilterBuilder {
        private MediaSdp.FilterBuilder videoFilterBuilder;
        private MediaSdp.FilterBuilder audioFilterBuilder;

        public FilterBuilder() {
            if (audio != null) {
                audioFilterBuilder = audio.new FilterBuilder();
            }
            if (video != null) {
                videoFilterBuilder = video.new FilterBuilder();
            }
        }

        public MediaSdp.FilterBuilder getAudioFilter() {
            return audioFilterBuilder;
        }

        public MediaSdp.FilterBuilder getVideoFilter() {
            return videoFilterBuilder;
        }

        public void addFilterOutAttr(String filterOutAttr) {
            if (audioFilterBuilder != null) {
                audioFilterBuilder.addFilterOutAttr(filterOutAttr);
            }
            if (videoFilterBuilder != null) {
                videoFilterBuilder.addFilterOutAttr(filterOutAttr);
            }
        }

        public void build() {
            if (audioFilterBuilder != null) {
                audioFilterBuilder.build();
            }
            if (videoFilterBuilder != null) {
                videoFilterBuilder.build();
            }
        }

        /**
         * Adds a session-level line after those parsed, so it appears before the media sections in
         * getModifiedSdp.
         */
        public void append(String line) {
            lines.add(MediaSdpAttr.parseAttr(line));
        }
    }
}
