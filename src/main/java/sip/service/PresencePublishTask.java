/*
 * Publishes the local presence status and text for the SIP account when run. The native call is
 * made under SipManager2.lock, and only when SipManager2 reports it is initialized; otherwise the
 * result is -1. The result is only logged and is never returned to the caller.
 */
package sip.service;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;

import app.sip.SipManager2;

import app.logging.AppLogger;

public final class PresencePublishTask implements Runnable {
    public final int status;
    public final String statusText;

    public PresencePublishTask(final int status, final String statusText) {
        this.status = status;
        this.statusText = statusText;
    }

    @Override
    public void run() {
        final int status = this.status;
        final String statusText = this.statusText;
        final int res;
        if (SipManager2.initialized) {
            synchronized(SipManager2.lock) {
                res = PJSIPWrapper.publishMyPresence(SipManager2.accountId, status, statusText);
            }
        }
        else {
            AppLogger.log.warn("PJSIPManager not inited - ignoring publishMyPresence");
            res = -1;
        }
        AppLogger.log.verbose(String.format("SipService presence published (%d) status: %d text: %s", res, this.status, this.statusText));

    }
}
