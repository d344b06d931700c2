// Stand-in for org.webrtc.DtmfSender of the project's WebRTC fork; no tones are sent.
package org.webrtc;

public class DtmfSender {

    public boolean insertDtmf(String tones, int duration, int interToneGap) {
        return true;
    }
}
