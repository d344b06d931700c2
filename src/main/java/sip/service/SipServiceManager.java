/*
 * Static controller for the SIP stack's lifecycle within the process. init stores the application
 * context, installs a logging uncaught-exception handler, starts a dedicated handler thread and
 * runs SipInitTask. ManagerHandler runs INIT, DEINIT and FINISH messages in order on that thread.
 * A deinitAction broadcast reaches DeinitReceiver, which queues DEINIT with the requested delay;
 * DEINIT releases the stack and queues FINISH unless an INIT is pending; FINISH stops the thread.
 * scheduleInit and deinit share the deinitScheduled flag, so an INIT requested during a pending
 * DEINIT runs after it.
 */
package sip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipUri;

import app.account2.SettingsManagerImpl;

import app.sip.SipException;
import app.sip.SipManager2;

import app.logging.AppLogger;

import org.webrtc.R;

import unique.packagename.VippieApplication;

@SuppressWarnings("ALL")
public class SipServiceManager {

	/**
	 * Logs every stack frame of an uncaught exception as class:method (file:line), then passes the
	 * exception to the handler that was the default before this one.
	 */
	public static class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {

		public Thread.UncaughtExceptionHandler defaultHandler;

		public LoggingExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
			this.defaultHandler = defaultHandler;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			if (ex != null) {
				StackTraceElement[] trace = ex.getStackTrace();
				if (trace != null) {
					for (StackTraceElement elem : trace) {
						String line = String.format("%s:%s (%s:%d)", elem.getClassName(), elem.getMethodName(), elem.getFileName(), elem.getLineNumber());
						AppLogger.log.error(line);
					}
				}
			}

			// Without a previous handler the exception is only logged.
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
		}

	}

	/**
	 * Queues a DEINIT on the service thread when the deinitAction broadcast arrives. The int extra
	 * delay, defaulting to 0 ms, sets how long the DEINIT waits.
	 */
	public static class DeinitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (deinitAction.equals(action)) {
				int delay = intent.getIntExtra("delay", 0);
				synchronized (SipServiceManager.class) {
					AppLogger.log.debug("SipService scheduling DEINIT - delay:" + delay);
					// Clears any INIT deferred by scheduleInit, so the pending deinit will not
					// restart the stack.
					deinitScheduled = false;
					// A second broadcast while a DEINIT is still queued is ignored, so its delay
					// does not replace the first one.
					if (!serviceHandler.hasMessages(ManagerHandler.MSG_DEINIT)) {
						serviceHandler.sendEmptyMessageDelayed(ManagerHandler.MSG_DEINIT, delay);
						AppLogger.log.debug("SipService scheduled DEINIT");
					} else {
						AppLogger.log.error("SipService DEINIT already scheduled");
					}
				}
			}
		}
	}

	/**
	 * Message codes are handled one at a time on the service thread's looper.
	 */
	public final static class ManagerHandler extends Handler {

		public static final int MSG_INIT = 1;
		public static final int MSG_DEINIT = 2;
		public static final int MSG_FINISH = 3;

		public ManagerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_INIT:
					// Init runs on a separate thread, so this handler returns at once and can take
					// later DEINIT or FINISH messages in the meantime.
					new Thread(new SipInitTask()).start();
					break;
				case MSG_DEINIT:
					deinit();
					synchronized (SipServiceManager.class) {
						AppLogger.log.debug("SipService scheduling FINISH");
						// If scheduleInit queued an INIT, possibly from within deinit just above,
						// FINISH is skipped so the thread stays alive for it. Example:
						// scheduleInit is called while a DEINIT with delay 3000 is queued, so it
						// sets deinitScheduled. When that DEINIT runs, deinit sees the flag and
						// queues INIT in 100 ms, so this check finds it and no FINISH is sent.
						if (!serviceHandler.hasMessages(MSG_INIT)) {
							serviceHandler.sendEmptyMessage(MSG_FINISH);
							AppLogger.log.debug("SipService scheduled finish");
						} else {
							AppLogger.log.debug("SipService FINISH not scheduled because of pending INIT");
						}
					}
					break;
				case MSG_FINISH:
					AppLogger.log.debug("SipService stopping...");
					stop();
					break;
			}
		}
	}

	public static Context appContext;
	/**
	 * Action name built from this class's name. SipInitTask registers the receiver for it, and
	 * DeinitReceiver matches against it.
	 */
	public static final String deinitAction = SipServiceManager.class.getName() + ".SERVICE_DEINIT";
	public static boolean initialized = false;
	/**
	 * Set by scheduleInit when an INIT must wait for a queued DEINIT. deinit consumes it, and
	 * DeinitReceiver clears it.
	 */
	public static boolean deinitScheduled;
	public static ManagerHandler serviceHandler;
	public static WifiManager.WifiLock fullWifiLock;
	public static WifiManager.WifiLock highPerfWifiLock;
	public static HandlerThread serviceThread = null;
	public static BroadcastReceiver receiver;

	/**
	 * Creates and acquires each Wi-Fi lock only when its field is null. A failure resets that
	 * field to null, so the next call tries again.
	 */
	public static void acquireWifiLocks() {
		synchronized (SipServiceManager.class) {
			WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (fullWifiLock == null) {
				try {
					AppLogger.log.debug("SipService acquiring WIFI_MODE_FULL wifi lock...");
					fullWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, VippieApplication.class.getSimpleName());
					if (!fullWifiLock.isHeld()) {
						fullWifiLock.acquire();
						AppLogger.log.debug("SipService WIFI_MODE_FULL wifi lock acquired");
					}
				} catch (final Exception e) {
					AppLogger.log.error("SipService Error acquiring WIFI_MODE_FULL wifi lock: " + e);
					fullWifiLock = null;
				}
			}

			if (highPerfWifiLock == null) {
				try {
					AppLogger.log.debug("SipService acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock...");
					highPerfWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, VippieApplication.class.getSimpleName());
					if (!highPerfWifiLock.isHeld()) {
						highPerfWifiLock.acquire();
						AppLogger.log.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock acquired");
					}
				} catch (final Exception e) {
					AppLogger.log.error("SipService Error acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
					highPerfWifiLock = null;
				}
			}
		}
	}

	/**
	 * Releases the Wi-Fi locks, then, if SipManager2 is initialized, unregisters the deinit
	 * receiver and releases SipManager2. Any exception is logged rather than thrown, so the DEINIT
	 * handler still goes on to schedule FINISH.
	 */
	public static void deinit() {
		try {
			releaseWifiLocks();
			AppLogger.log.debug("SipService deiniting...");
			boolean mgrInited;
			synchronized (SipServiceManager.class) {
				mgrInited = SipManager2.initialized;
			}
			if (mgrInited) {
				BroadcastReceiver deinitReceiver = receiver;
				if (deinitReceiver != null) {
					try {
						appContext.unregisterReceiver(deinitReceiver);
					} catch (Exception e){
						AppLogger.log.error("SipService error while unregistering receiver");
					}
					receiver = null;
				}
				AppLogger.log.verbose("SipService: Releasing...");

				try {
					SipManager2.release();
				} catch (final SipException e) {
					AppLogger.log.logException(e);
				}
				SettingsManagerImpl.getInstance().isPushNotificationsEnabled().booleanValue();
				AppLogger.log.verbose("SipService: Releasing - finished");
				AppLogger.log.debug("SipService deinited");
			} else {
				AppLogger.log.warn("SipService deinit skipped - service not inited");
			}
			// Runs an INIT deferred by scheduleInit. The DEINIT message being handled is already
			// off the queue, so scheduleInit now queues INIT instead of deferring it again.
			if (deinitScheduled) {
                AppLogger.log.debug("SipService scheduling waiting INIT");
                deinitScheduled = false;
				scheduleInit();
			}
		} catch (Exception e) {
			String message = "SipService: Error while deiniting:" + e;
			AppLogger.log.error(message);
		}
	}

	/**
	 * Answers the call with a rejecting status only when SipManager2 is initialized. Otherwise, or
	 * on any exception, it only logs.
	 */
	public static void rejectCall(final int callId){
		try {
			if (SipManager2.initialized) {
				// 486 Busy Here
				SipManager2.answerCall(callId, 486, false);
			}
			else {
				AppLogger.log.warn("PJSIPManager not inited - ignoring reject call");
			}
		}
		catch(Exception e) {
			AppLogger.log.logException(e);
		}
	}

	/**
	 * Shares the class monitor with acquireWifiLocks. A field is cleared only after its lock was
	 * held and released. A lock that is not held keeps its field, so acquireWifiLocks does not
	 * create a new one.
	 */
	public static synchronized void releaseWifiLocks() {
		if (fullWifiLock != null) {
			try {
				if (fullWifiLock.isHeld()) {
					fullWifiLock.release();
					fullWifiLock = null;
					AppLogger.log.debug("SipService WIFI_MODE_FULL wifi lock released");
				}
			} catch (final Exception e) {
				AppLogger.log.error("SipService Error releasing WIFI_MODE_FULL wifi lock: " + e);
			}
		}
		if (highPerfWifiLock != null) {
			try {
				if (highPerfWifiLock.isHeld()) {
					highPerfWifiLock.release();
					highPerfWifiLock = null;
					AppLogger.log.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock released");
				}
			} catch (final Exception e) {
				AppLogger.log.error("SipService Error releasing WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
			}
		}
	}


	/**
	 * Removes a pending FINISH so the thread survives for the new INIT. If a DEINIT is queued,
	 * INIT is deferred by setting deinitScheduled; otherwise INIT is queued with a 100 ms delay.
	 */
	public static synchronized void scheduleInit() {
		if (serviceHandler.hasMessages(ManagerHandler.MSG_FINISH)){
			AppLogger.log.debug("SipService removed FINISH requests");
			serviceHandler.removeMessages(ManagerHandler.MSG_FINISH);
		}
		if (serviceHandler.hasMessages(ManagerHandler.MSG_DEINIT)) {
			deinitScheduled = true;
			AppLogger.log.debug("SipService INIT will be scheduled after pending DEINIT will be finished");
		} else {
			AppLogger.log.debug("SipService MSG_INIT");
			serviceHandler.sendEmptyMessageDelayed(ManagerHandler.MSG_INIT, 100);

		}
	}

	/**
	 * Sends the request through SipManager2.sendInfo and returns true. A SipException is logged
	 * and gives false.
	 */
	public static boolean placeCall(String toPhoneNumber, SipUri sipUri, String context, String headers) {
		try {
			SipManager2.sendInfo(toPhoneNumber, sipUri, context, headers);
		} catch (SipException e) {
			AppLogger.log.logException(e);
			return false;
		}

		return true;
	}

	/**
	 * Runs only while initialized is false, so repeated calls before stop do nothing. An existing
	 * service thread is kept, but a new ManagerHandler is built each time. SipInitTask is started
	 * directly on a new thread rather than through MSG_INIT.
	 */
	public static void init(Context context) {
		if (!SipServiceManager.initialized) {
			SipServiceManager.initialized = true;

			SipServiceManager.appContext = context.getApplicationContext();

			String appName = SipServiceManager.appContext.getString(R.string.app_name);

			Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			// The previous default handler is kept and called after logging. It is installed only once.
			if (!(defaultHandler instanceof LoggingExceptionHandler)) {
				Thread.setDefaultUncaughtExceptionHandler(new LoggingExceptionHandler(defaultHandler));
			}

			if (serviceThread == null) {
				serviceThread = new HandlerThread("SipServiceThread", Process.THREAD_PRIORITY_DEFAULT);
				serviceThread.start();
			}

			serviceHandler = new ManagerHandler(serviceThread.getLooper());
			new Thread(new SipInitTask()).start();
		}
	}


	/**
	 * Deinits, quits the service thread and clears initialized, so the next init starts a new
	 * thread and handler.
	 */
	public static void stop() {
		SipServiceManager.deinit();
		if (SipServiceManager.serviceThread != null) {
			SipServiceManager.serviceThread.quit();
			SipServiceManager.serviceThread = null;
		}
		SipServiceManager.initialized = false;
	}

	/**
	 * Overwrites the port and transport of the caller's SipUri with the account's values before
	 * subscribing. Returns the native result, or -1 when SipManager2 is not initialized.
	 */
	public static int subscribePresence(SipUri sipUri, boolean subscribe) {
		final int res;
		if (SipManager2.initialized) {
			sipUri.port = SipManager2.port;
			sipUri.transport = SipManager2.transportParam();
			AppLogger.log.warn(String.format("PJSIPManager subscribe to presence:%s subscribe:%b", sipUri, subscribe));
			synchronized (SipManager2.lock) {
				res = PJSIPWrapper.subscribeForPresence(sipUri.toUriString(), subscribe);
			}
		} else {
			AppLogger.log.warn("PJSIPManager not inited - ignoring subscribeForPresence");
			res = -1;
		}

		return res;
	}

	/**
	 * Unregisters the account under SipManager2.lock when SipManager2 is initialized; otherwise it
	 * only logs.
	 */
	public static void unregisterAccount() {
		if (SipManager2.initialized) {
			synchronized (SipManager2.lock) {
				PJSIPWrapper.unregisterAccount2(SipManager2.accountId);
			}
		}
		else {
			AppLogger.log.warn("PJSIPManager not inited - ignoring unregister");
		}
	}
}
