/*
 * Schedules a call update 200 ms later, on a Handler for the current thread's looper, passing the
 * stored call id and enabled flag to the activity's SIP client.
 */
package app.call.ui;

import android.os.Handler;

import com.jalvatra.calling.SipRTCClient;

import unique.packagename.calling.CallActivity;

public class DelayedCallUpdateTask implements Runnable {

    public final CallActivity activity;
    public final int callId;
    public final boolean enabled;

    public DelayedCallUpdateTask(CallActivity activity, int callId, boolean enabled){
        this.activity = activity;
        this.callId = callId;
        this.enabled = enabled;
    }
    @Override
    public void run() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The client is read when the delay ends, so one cleared in the meantime means the
                // update is skipped.
                SipRTCClient client = activity.sipClient;
                if (client != null) {
                    client.updateCall(callId, enabled);
                }
            }
        }, 200);
    }
}
