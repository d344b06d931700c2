package app.call.ui;

import org.webrtc.PeerConnection;

/**
 * Accepts one call, with or without video. Does nothing once peerConnection is released, and
 * ignores ids that match neither connection.
 */
public class PeerHoldTask implements Runnable {
    public final int callId;
    public final boolean video;
    public final PeerConnectionRTCClient owner;

    public PeerHoldTask(PeerConnectionRTCClient owner, int callId, boolean video) {
        this.owner = owner;
        this.callId = callId;
        this.video = video;
    }

    @Override
    public void run() {
        if (owner.peerConnection == null) return;
        if (owner.peerConnection.getCallId() == callId) {
            PeerConnectionRTCClient.answerCall(owner, callId, video);
        } else if (owner.standbyConnection != null && owner.standbyConnection.getCallId() == callId) {
        	// Put the current connection on hold, then switch to the standby one
        	owner.hold(true);
        	// For the standby call, the swap, id assignment and hold update run only after the
        	// LOCAL_HOLD state has been reported for the current connection.
        	owner.eventExecutor.enqueue(null, PeerConnection.CallState.LOCAL_HOLD.name(), new Runnable() {
				@Override
				public void run() {
					PeerHoldTask.this.owner.swapConnections();
					PeerHoldTask.this.owner.assignCallId(PeerHoldTask.this.callId);
		            PeerConnectionRTCClient.answerCall(PeerHoldTask.this.owner, PeerHoldTask.this.callId, PeerHoldTask.this.video);
				}
			});
        }
    }
}
