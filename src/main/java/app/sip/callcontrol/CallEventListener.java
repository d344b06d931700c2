package app.sip.callcontrol;

import com.jalvatra.sip.ISipCall;

public interface CallEventListener {
	/**
	 * Callback for state changes of an ISipCall.
	 */
	public void onCallStateChanged(ISipCall arg0, int arg1, int arg2, boolean arg3);
}
