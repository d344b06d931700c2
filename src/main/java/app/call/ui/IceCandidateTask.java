/*
 * Posts one event carrying the given ICE candidates to the SIP client's event bus; the client is
 * read from the activity at run time, and if it is null the candidates are dropped.
 */
package app.call.ui;

import app.sip.callcontrol.IceCandidatesEvent;

import com.jalvatra.calling.SipRTCClient;

import org.webrtc.IceCandidate;

import unique.packagename.calling.CallActivity;

public class IceCandidateTask implements Runnable {
    public final IceCandidate[] candidates;
    public final CallActivity callActivity;

    public IceCandidateTask(CallActivity activity, IceCandidate[] candidates){
        this.callActivity = activity;
        this.candidates = candidates;
    }

    @Override
    public void run() {
        SipRTCClient client = callActivity.sipClient;
        if (client != null) {
            client.events.post(new IceCandidatesEvent(client, candidates));
        }
    }
}
