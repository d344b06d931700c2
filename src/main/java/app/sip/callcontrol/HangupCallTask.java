/*
 * Ends the call with the stored id when the holder has it. Otherwise it rejects that id through
 * the SIP service manager, so the id is still acted on when no call object exists.
 */
package app.sip.callcontrol;

import com.jalvatra.calling.AbstractSipCall;
import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.sip.ISipCall;

import sip.service.SipServiceManager;

public class HangupCallTask implements Runnable {
    public final SipRTCClient client;
    public final int callId;

    public HangupCallTask(SipRTCClient client, int callId) {
        this.client = client;
        this.callId = callId;
    }

    @Override
    public void run() {
        ISipCall callById = client.callHolder.getCall(callId);
        if (callById == null) {
            SipServiceManager.rejectCall(callId);
        } else {
            ((AbstractSipCall) callById).end();
        }
    }
}
