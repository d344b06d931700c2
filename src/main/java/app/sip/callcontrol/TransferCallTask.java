/*
 * Asks an existing call to transfer to the stored SIP URI, passing the URI in its string form. An
 * unknown id does nothing.
 */
package app.sip.callcontrol;

import android.util.Log;

import com.jalvatra.calling.AbstractSipCall;
import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;

public class TransferCallTask implements Runnable {
    public final SipRTCClient client;
    public final int callId;
    public final SipUri uri;

    public TransferCallTask(SipRTCClient client, int callId, SipUri uri) {
        this.client = client;
        this.callId = callId;
        this.uri = uri;
    }

    @Override
    public void run() {
        ISipCall call = client.callHolder.getCall(callId);
        if (call != null) {
            try {
                ((AbstractSipCall) call).transferTo(uri.toUriString());
            } catch (ISipCall.SipCallException e) {
                // Beyond this log, the failure is not retried or passed to the caller.
                Log.e("DirectRTCClient", "transferCallTo failed", e);
            }
        }
    }
}
