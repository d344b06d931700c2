/*
 * Receives a call state change with the old state, the new state and a group flag.
 */
package app.sip.callcontrol;

import com.jalvatra.sip.ISipCall;

public interface CallEventListener {
	public void onCallStateChanged(ISipCall call, int oldState, int state, boolean group);
}
