/*
 * Keeps an SDP error message and, when run, tests it against one specific wrong-state remote-offer
 * error text.
 */
package app.call.ui;

public class LogSdpErrorTask implements Runnable {
    public final String message;

    public LogSdpErrorTask(PeerConnectionRTCClient client, String message) {
        this.message = message;
    }

    @Override
    public void run() {
        this.message.contains("Failed to set remote offer sdp: Called in wrong state: kHaveLocalOffer");
    }
}
