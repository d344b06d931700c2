/*
 * Schedules, 200 ms later on a Handler for the current thread, posting a call-connected notifier
 * event for the stored call id to the SIP client's event bus.
 */
package app.call.ui;

import android.os.Handler;

import app.sip.callcontrol.CallConnectedNotifier;

import com.jalvatra.calling.SipRTCClient;

import unique.packagename.calling.CallActivity;

public class PostDelayedEventTask implements Runnable {
    public final CallActivity activity;
    public final int callId;

    public PostDelayedEventTask(CallActivity activity, int callId){
        this.activity = activity;
        this.callId = callId;
    }
    @Override
    public void run() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The client is read when the delay ends; if it is null by then, no event is
                // posted.
                SipRTCClient client = activity.sipClient;
                if (client != null) {
                    client.events.post(new CallConnectedNotifier(client, callId));
                }
            }
        }, 200);
    }
}
