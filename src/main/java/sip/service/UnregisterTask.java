/*
 * Calls SipManager2.registerAccount when run. Any SipException it throws is logged through
 * AppLogger and not rethrown.
 */
package sip.service;

import app.sip.SipException;
import app.sip.SipManager2;

import app.logging.AppLogger;

public final class UnregisterTask implements Runnable {
	@Override
    public void run() {
    	try {
    		SipManager2.registerAccount();
    	}
       	catch(SipException e) {
       		AppLogger.log.logException(e);
       	}
    }
}
