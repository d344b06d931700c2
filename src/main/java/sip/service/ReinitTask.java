/*
 * Calls SipManager2.register when run; a SipException is logged and not rethrown.
 */
package sip.service;

import app.sip.SipException;
import app.sip.SipManager2;

import app.logging.AppLogger;

public final class ReinitTask implements Runnable {
	@Override
    public void run() {
    	try {
    		SipManager2.register();
    	}
       	catch(SipException e) {
       		AppLogger.log.logException(e);
       	}
    }
}
