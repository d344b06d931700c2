package app.sip.callcontrol;

import android.util.Log;

import com.jalvatra.calling.SipRTCClient;

import org.webrtc.IceCandidate;

/**
 * Candidates the peer connection gave up. The SIP side sends full SDP offers and answers, so it
 * only notes them.
 */
public class IceCandidatesEvent implements Runnable {
    public final SipRTCClient client;
    public final IceCandidate[] candidates;

    public IceCandidatesEvent(SipRTCClient client, IceCandidate[] candidates) {
        this.client = client;
        this.candidates = candidates;
    }

    @Override
    public void run() {
        Log.d("DirectRTCClient", candidates.length + " ICE candidates removed");
    }
}
