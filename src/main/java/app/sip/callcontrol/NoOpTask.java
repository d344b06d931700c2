package app.sip.callcontrol;

import com.jalvatra.calling.SipRTCClient;

/**
 * A task that does nothing.
 */
public class NoOpTask implements Runnable {
    public NoOpTask(SipRTCClient client) {
    }

    /**
     * Runs nothing; usable wherever a Runnable is required.
     */
    @Override
    public void run() {
    }
}
