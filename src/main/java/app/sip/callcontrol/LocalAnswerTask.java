/*
 * Tells the native SIP wrapper that the local answer is ready, but only while the call id is still
 * held. The log lines on either side show whether the native call returned.
 */
package app.sip.callcontrol;

import android.util.Log;

import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;

public class LocalAnswerTask implements Runnable {
    public final SipRTCClient client;
    public final int callId;

    public LocalAnswerTask(SipRTCClient client, int callId) {
        this.client = client;
        this.callId = callId;
    }

    @Override
    public void run() {
        if (client.callHolder.getCall(callId) != null) {
            Log.e("DirectRTCClient", "call onLocalAnswerready");
            PJSIPWrapper.onLocalAnswerReady(callId);
            Log.e("DirectRTCClient", "po onLocalAnswerready");
        }
    }
}
