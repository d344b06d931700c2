/*
 * Sets the remote-video media flag of an existing call to the stored value. The holder keys that
 * flag by the call's URI, not its id, and an unknown id is ignored.
 */
package app.sip.callcontrol;

import com.jalvatra.calling.SipCallHolder;
import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.sip.ISipCall;

public class SetRemoteVideoTask implements Runnable {
    public final SipRTCClient client;
    public final int callId;
    public final boolean enableVideo;

    public SetRemoteVideoTask(SipRTCClient client, int callId, boolean enableVideo) {
        this.client = client;
        this.callId = callId;
        this.enableVideo = enableVideo;
    }

    @Override
    public void run() {
        ISipCall iSipCall = client.callHolder.getCall(callId);
        if (iSipCall != null) {
            client.callHolder.setMediaEnabled(iSipCall.getUri(), SipCallHolder.MediaType.VIDEO_REMOTE, enableVideo);
        }
    }
}
