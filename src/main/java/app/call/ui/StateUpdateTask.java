package app.call.ui;

/**
 * Runnable that passes the stored call id to PeerConnectionRTCClient.hangUp.
 */
public class StateUpdateTask implements Runnable {
	public final PeerConnectionRTCClient owner;
	public final int callId;

	public StateUpdateTask(PeerConnectionRTCClient owner, int callId) {
		this.owner = owner;
		this.callId = callId;
	}

	@Override
	public void run() {
		PeerConnectionRTCClient.hangUp(owner, callId);
	}
}
