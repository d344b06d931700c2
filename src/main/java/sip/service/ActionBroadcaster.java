/*
 * Sends a broadcast Intent carrying only the stored action through SipServiceManager.appContext,
 * which must be set before run is called.
 */
package sip.service;

import android.content.Intent;

public final class ActionBroadcaster implements Runnable {
    public final String action;

    public ActionBroadcaster(final String action) {
        this.action = action;
    }

    @Override
    public void run() {
        final Intent intent = new Intent(action);
        SipServiceManager.appContext.sendBroadcast(intent);
    }
}
