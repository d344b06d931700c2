package app.call.ui;

/**
 * Runnable that passes the stored state to PeerConnectionRTCClient.hangUp.
 */
public class StateUpdateTask implements Runnable {
	public final PeerConnectionRTCClient owner;
	public final int state;

	public StateUpdateTask(PeerConnectionRTCClient owner, int state) {
		this.owner = owner;
		this.state = state;
	}

	@Override
	public void run() {
		PeerConnectionRTCClient.hangUp(owner, state);
	}
}
