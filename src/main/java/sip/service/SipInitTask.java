/*
 * Brings the SIP stack up on a worker thread. If SipManager2 is already initialized, it registers
 * again as needed and broadcasts the already-inited action. Otherwise it takes the Wi-Fi locks,
 * registers the deinit receiver, creates the native wrapper, initializes and registers
 * SipManager2, and broadcasts the inited action. Broadcasts are posted to
 * SipServiceManager.serviceHandler, so they are sent on the service thread.
 */
package sip.service;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;

import app.sip.SipException;
import app.sip.SipManager2;

import app.logging.AppLogger;

public final class SipInitTask implements Runnable {
	
	@Override
    public void run() {
    	SipManager2.appContext = SipServiceManager.appContext.getApplicationContext();
    	AppLogger.log.verbose("SipService: Initializing...");
    	try {
    		boolean managerInited;
    		synchronized(SipServiceManager.class) {
    			managerInited = SipManager2.initialized;
    		}

    		if (managerInited) {
				if (!SipManager2.isRegistered()) {
					SipManager2.register();
				}
				AppLogger.log.warn("SipService: Already inited");
				SipManager2.registerAccount();
				SipServiceManager.serviceHandler.post(new ActionBroadcaster("com.cloudphone.xwebphone.SERVICE_ALREADY_INITED"));
    		} else {
				SipServiceManager.acquireWifiLocks();

	    		// The receiver is registered only once. On failure the field is reset to null, so
	    		// a later init tries again.
	    		if (SipServiceManager.receiver == null) {
	    			try {
		    			final IntentFilter filter = new IntentFilter ();
				   		filter.addAction(SipServiceManager.deinitAction);
				   		SipServiceManager.receiver = new SipServiceManager.DeinitReceiver();
				   		// From API 33 the receiver is registered as not exported, so broadcasts
				   		// from other apps do not reach it.
				   		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				   			SipServiceManager.appContext.registerReceiver(SipServiceManager.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
				   		} else {
				   			SipServiceManager.appContext.registerReceiver(SipServiceManager.receiver, filter);
				   		}
	    			}
	           		catch(Exception e) {
	           			AppLogger.log.error("SipService error while registering receiver");
	           			SipServiceManager.receiver = null;
	           		}
	    		}

	    		// initialize the PJSIP wrapper
	    		PJSIPWrapper.create();

	    		SipManager2.init(SipServiceManager.appContext.getApplicationContext());
	    		SipManager2.register();

	    		AppLogger.log.info("SipService: Initialized");
	    		SipServiceManager.serviceHandler.post(new ActionBroadcaster("com.cloudphone.xwebphone.SERVICE_INITED"));
    		}
    	} catch(SipException e) {
    		AppLogger.log.logException(e);
    	}
    	AppLogger.log.verbose("SipService: Initializing - finished");
    }
}
