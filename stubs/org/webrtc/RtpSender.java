// Stand-in for org.webrtc.RtpSender of the project's WebRTC fork; sends nothing.
package org.webrtc;

public class RtpSender {

    private MediaStreamTrack track;

    RtpSender(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        this.track = track;
        return true;
    }

    public DtmfSender dtmf() {
        return new DtmfSender();
    }
}
