package app.call.ui;

/**
 * Runnable form of the static hangUp for the stored client and call id.
 */
public class PeerTaskRunnable implements Runnable {
    public final PeerConnectionRTCClient rtcClient;
    public final int callId;
    public PeerTaskRunnable(PeerConnectionRTCClient client, int callId){
        rtcClient = client;
        this.callId = callId;
    }

    @Override
    public void run() {
        PeerConnectionRTCClient.hangUp(rtcClient, callId);
    }
}
