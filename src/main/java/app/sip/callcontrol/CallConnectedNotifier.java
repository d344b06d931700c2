/*
 * Checks, when run, whether the call with the stored id is still held and reports state 0. If so,
 * it posts a delayed-event task for that id to the call screen's UI thread. A call that has gone
 * by then is skipped.
 */
package app.sip.callcontrol;

import com.jalvatra.calling.AbstractSipCall;
import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.sip.ISipCall;

import app.call.ui.PostDelayedEventTask;

import unique.packagename.calling.CallActivity;

public class CallConnectedNotifier implements Runnable {
    public final SipRTCClient client;
    public final int callId;

    public CallConnectedNotifier(SipRTCClient client, int callId) {
        this.client = client;
        this.callId = callId;
    }

    @Override
    public void run() {
        ISipCall call = client.callHolder.getCall(callId);
        if (call != null && ((AbstractSipCall) call).getState() == 0) {
            CallEventListener listener = client.callHolder.listener;
            ((CallActivity) listener).runOnUiThread(new PostDelayedEventTask((CallActivity) listener, callId));
        }
    }
}
