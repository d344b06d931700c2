package app.call.ui;

import java.util.TimerTask;

/**
 * Asks the peer connection for its statistics each time the stats timer fires.
 */
public class StatsTask extends TimerTask {
    public final PeerConnectionRTCClient client;

    public StatsTask(PeerConnectionRTCClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        PeerConnectionRTCClient.requestStats(client);
    }
}
