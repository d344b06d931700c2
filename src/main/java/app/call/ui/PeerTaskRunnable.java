package app.call.ui;

/**
 * Runnable form of the static hangUp for the stored client and index.
 */
public class PeerTaskRunnable implements Runnable {
    public final PeerConnectionRTCClient rtcClient;
    public final int index;
    public PeerTaskRunnable(PeerConnectionRTCClient client, int i){
        rtcClient = client;
        index = i;
    }

    @Override
    public void run() {
        PeerConnectionRTCClient.hangUp(rtcClient, index);
    }
}
