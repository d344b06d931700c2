/*
 * Carries one call's local session description until it is run. When it runs, it passes the
 * description and call id to CallActivity.onLocalDescription.
 */
package app.call.ui;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import unique.packagename.calling.CallActivity;

/**
 * Hands a connection's local SDP, complete with its candidates, to the SIP call on the UI thread.
 */
public class LocalDescriptionTask implements Runnable {
    public final CallActivity activity;
    public final PeerConnection.CallState callState;
    public final int callId;
    public final SessionDescription description;

    public LocalDescriptionTask(CallActivity activity, PeerConnection.CallState callState, int callId,
                                SessionDescription description) {
        this.activity = activity;
        this.callState = callState;
        this.callId = callId;
        this.description = description;
    }

    @Override
    public void run() {
        // A null description, or an activity with no SIP client yet, drops the task silently, and
        // nothing here retries it.
        if (description != null && activity.sipClient != null) {
            activity.onLocalDescription(callId, description);
        }
    }
}
