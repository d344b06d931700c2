/*
 * Runs only while a call screen instance exists. It reads the call's replaces id: -1 fails the
 * call, and any other value makes the holder relocate the call id onto that id. A SIP call
 * exception along the way is logged and also fails the call.
 */
package app.sip.callcontrol;

import android.util.Log;

import com.jalvatra.calling.AbstractSipCall;
import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.sip.ISipCall;

import unique.packagename.calling.CallActivity;

public class ResumeCallTask implements Runnable {
    public final SipRTCClient client;
    public final AbstractSipCall call;
    public final int callId;

    public ResumeCallTask(SipRTCClient client, AbstractSipCall call, int callId) {
        this.client = client;
        this.call = call;
        this.callId = callId;
    }

    @Override
    public void run() {
        CallActivity activity = CallActivity.getInstance();
        // With no CallActivity the task neither relocates nor fails the call.
        if (activity != null) {
            try {
                int replaceId = call.getReplacesId();
                if (replaceId == -1) {
                    SipRTCClient.failCall(client, call, callId);
                } else client.callHolder.relocateCall(callId, replaceId);
            } catch (ISipCall.SipCallException e) {
                Log.e("DirectRTCClient", "", e);
                SipRTCClient.failCall(client, call, callId);
            }
        }
    }
}
