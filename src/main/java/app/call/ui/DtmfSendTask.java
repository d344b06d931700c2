/*
 * Sends the stored tone through the DTMF sender of the first RTP sender, with 50 ms tones and 50
 * ms gaps, and does nothing when no sender exists. Only while iceRestartPending is false does it
 * set the flag and reattach localAudioTrack to that sender.
 */
package app.call.ui;

public class DtmfSendTask implements Runnable {
    public final String tone;
    public final PeerConnectionRTCClient owner;

    public DtmfSendTask(PeerConnectionRTCClient owner, String tone) {
        this.owner = owner;
        this.tone = tone;
    }

    @Override
    public void run() {
        if (owner.peerConnection.getSenders().isEmpty() || owner.peerConnection.getSenders().get(0) == null)
            return;
        if (!owner.iceRestartPending) {
            owner.iceRestartPending = true;
            owner.peerConnection.getSenders().get(0).setTrack(owner.localAudioTrack, true);
        }
        owner.peerConnection.getSenders().get(0).dtmf().insertDtmf(tone, 50, 50);
    }
}
