/*
 * Moves the client into the ERROR connection state and shows the message through the call screen
 * on its UI thread.
 */
package app.sip.callcontrol;

import com.jalvatra.calling.SipRTCClient;

import app.call.ui.ChannelErrorTask;

import unique.packagename.calling.CallActivity;

public class ErrorStateTask implements Runnable {
    public final SipRTCClient client;
    public final String message;

    public ErrorStateTask(SipRTCClient client, String message) {
        this.client = client;
        this.message = message;
    }

    @Override
    public void run() {
        // While the client is already in ERROR, repeat runs do nothing, so the error is shown once
        // per transition into that state.
        if (client.connectionState != SipRTCClient.ConnectionState.ERROR) {
            client.connectionState = SipRTCClient.ConnectionState.ERROR;
            CallEventListener listener = this.client.listener;
            ((CallActivity) listener).runOnUiThread(new ChannelErrorTask((CallActivity) listener, message));
        }
    }
}
