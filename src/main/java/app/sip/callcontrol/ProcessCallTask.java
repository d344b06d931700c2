/*
 * Fails the call with the stored id through the client's failCall when the holder still has it. An
 * unknown id does nothing.
 */
package app.sip.callcontrol;

import com.jalvatra.calling.AbstractSipCall;
import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.sip.ISipCall;

public class ProcessCallTask implements Runnable {
    public final SipRTCClient client;
    public final int callId;

    public ProcessCallTask(SipRTCClient client, int callId) {
        this.client = client;
        this.callId = callId;
    }

    @Override
    public void run() {
        ISipCall iSipCall = client.callHolder.getCall(callId);
        if (iSipCall != null) SipRTCClient.failCall(client, (AbstractSipCall) iSipCall, callId);
    }
}
