/*
 * Inverts the held call's video-enabled state based on its current reading, so two runs restore
 * the starting state. An unknown id is ignored.
 */
package app.sip.callcontrol;

import android.util.Log;

import com.jalvatra.calling.AbstractSipCall;
import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.sip.ISipCall;

public class ToggleMuteTask implements Runnable {
    public final SipRTCClient client;
    public final int callId;

    public ToggleMuteTask(SipRTCClient client, int callId) {
        this.client = client;
        this.callId = callId;
    }

    @Override
    public void run() {
        // Flips video, not audio, when the call exists. A failure is only logged.
        ISipCall call = client.callHolder.getCall(callId);
        // The new value is read from the call at run time rather than stored in the task, so each
        // queued run flips whatever state it finds.
        if (call != null) {
            try {
                ((AbstractSipCall) call).setVideoEnabled(!call.isVideoEnabled());
            } catch (RuntimeException e) {
                Log.w("DirectRTCClient", "", e);
            }
        }
    }
}
