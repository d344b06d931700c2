package sip.service;

import app.sip.SipException;
import app.sip.SipManager2;

import lib.util.log.AppLogger.Log2;

/**
 * Registers again through SipManager2. A SipException is logged, not rethrown.
 */
public final class ReinitTask implements Runnable {
	@Override
    public void run() {
    	try {
    		SipManager2.register();
    	}
       	catch(SipException e) {
       		Log2.exception(e);
       	}
    }
}
