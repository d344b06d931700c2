/*
 * Singleton SIP client that drives a background SIP service through broadcasts, a service
 * connection and static SipManager2 and SipServiceManager calls, and reports progress to the
 * inherited registration listeners. open starts presence, initializes the service, registers the
 * registration-state and accounts receivers and notifies listeners. register then reports the
 * listeners as unregistered, posts an UnregisterTask to the service handler and may register the
 * voicemail (MWI) receiver. shutdown undoes these steps, each in its own try so one failure does
 * not stop the rest, and ends by asking the service to deinit after a delay. The static sipContext
 * is set by open or a service connection and cleared by shutdown, and both register and shutdown
 * use it for the voicemail receiver.
 */
package unique.packagename.sip;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import app.task.SetLastActiveTask;
import app.task.WebPresenceManager;
import sip.service.SipBinder;
import sip.service.SipServiceManager;
import sip.service.UnregisterTask;
import app.sip.SipManager2;
import app.account2.SettingsStore;
import app.account2.SettingsManagerImpl;
import o.a.sip.SipAudioManager;
import o.a.sip.VoiceMessageReceiver;

import app.logging.AppLogger;
import app.sip.registration.AbstractSipManager;
import app.sip.registration.SipClient;
import app.sip.registration.SipObserver;

import java.util.Objects;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;

public class SipManager extends AbstractSipManager {

    public final Context context;
    public SipAudioManager sipSettings;
    public SipMessagesManager messagesManager;
    public VoiceMessageReceiver mwiManager;

    /**
     * Null until open or onServiceConnected sets it, and reset to null by shutdown.
     */
    public static Context sipContext;
    /**
     * Holds the internet flag passed to open; while it is true, register leaves registering
     * unchanged.
     */
    public boolean opening;
    public SipObserver presenceManager;

	public BroadcastReceiver regStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent must carry extras, because the state code and info text go straight to
            // handleRegistrationResult.
            int taskId = intent.getExtras().getInt("EXTRA_REGSTATE");
            String info = intent.getExtras().getString("EXTRA_REGSTATE_INFO");

            handleRegistrationResult(taskId, info);
        }
    };


    public BroadcastReceiver accountsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        	// Every accounts broadcast, whatever its content, reaches each listener as onClosed.
        	for (SipClient.RegistrationListener listener : listeners) {
    			listener.onClosed(SipManager.this);
    		}
        }

    };

    /**
     * Only logs what it receives and takes no other action.
     */
    public static class SipServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.log.debug("SipManager service broadcast received: " + intent);
            AppLogger.log.warn("SipManager: no bind handler set");
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AppLogger.log.info("ISipService: Connected");

            // The binder is used for nothing beyond this check, which throws on null or on a
            // binder of another type.
            Objects.requireNonNull((SipBinder) service);
            sipContext = context;
            registerReceivers();
            notifyListeners();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            AppLogger.log.warn("ISipService: Disconnected");
            // A lost connection runs the full shutdown, which includes unbinding and sending each
            // listener onTransportError.
            shutdown();
        }
    };
    public static SipManager instance;

    /**
     * Creates the single instance lazily with the application context under the class lock;
     * callers cast the result back to SipManager or AbstractSipManager to reach fields and
     * listener methods.
     */
    public static SipClient getInstance() {
        synchronized (SipManager.class) {
            if (instance == null) {
            	instance = new SipManager(VippieApplication.appContext);
            }
        }
        return instance;
    }
    
    public SipManager(Context context) {
    	AppLogger.log.info("SipManager.create()");
        this.context = context;
        sipSettings = new SipAudioManager(context);
        messagesManager = new SipMessagesManager();
        mwiManager = new VoiceMessageReceiver();
        presenceManager = new WebPresenceManager(context);
        // Presence and avatar handling are listeners from construction, so they receive every
        // registration callback this class sends.
        addListener(presenceManager);
        addListener(AvatarManager.getInstance());
    }

	@Override
	public synchronized void startTransport() throws SipClient.TransportException {
		AppLogger.log.debug("SipManager - networkChanged...");
		
		try {
            // registering is cleared only when the network change succeeds, but status 0 is
            // reported in either case.
            SipManager2.networkChanged();
			registering = false;
		} catch (Exception e) {
			reportStatus(0);
            throw new SipClient.TransportException(e);
		}
		reportStatus(0);
	}

    /**
     * Stops presence and voicemail handling, unregisters the receivers,
     * unbinds from the service and asks it to deinit.
     */
    public void shutdown() {
		
		// Code 0 is reported first, so listeners see registration end before any teardown step
		// runs.
		handleRegistrationResult(0, null);
		
		try {
			Objects.requireNonNull(messagesManager);
		} catch (Exception e) {
			AppLogger.log.logException(e);
		}
		
		try {
			WebPresenceManager webPresenceManager = (WebPresenceManager) presenceManager;
			// Replaces any pending setLastActive task with one due in 4000 ms, then stops
			// receiving presence broadcasts.
			webPresenceManager.scheduler.postReplacing("setLastActive", 4000L, new SetLastActiveTask(webPresenceManager));
			webPresenceManager.stopPresenceReceiver();
		} catch (Exception e) {
			AppLogger.log.logException(e);
		}
		
		try {
			// The voicemail count is reset before the receiver is removed, and a failed unregister
			// is only logged under its own tag.
			mwiManager.lastVoiceMessageCount = 0;
			try {
				sipContext.unregisterReceiver(mwiManager.receiver);
			} catch (Exception e) {
				Log.w("SipMwiManager", "Cannot unregister receiver" + e);
			}
    	} catch (Exception e) {
			AppLogger.log.logException(e);
    	}

		try {
			context.unregisterReceiver(regStateReceiver);
		} catch (IllegalArgumentException e) {
			AppLogger.log.debug("Reciver was not registered");
		} catch (Exception e) {
			AppLogger.log.logException(e);
		}

		try {
			context.unregisterReceiver(accountsReceiver);
		} catch (IllegalArgumentException e) {
			AppLogger.log.debug("Reciver was not registered");
		} catch (Exception e) {
			AppLogger.log.logException(e);
		}

		try {
			context.unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
			AppLogger.log.debug("SipManager Unbinding is not possible");
		} catch (Exception e) {
			AppLogger.log.logException(e);
		}
		
		// The service receives the 1000 ms delay in the deinit broadcast's extra, and this method
		// does not wait for it.
		int delay = 1000;
		AppLogger.log.debug(String.format("SipManager deinit service in %d ms", delay));
        Intent deinitIntent = new Intent(SipServiceManager.deinitAction);
        deinitIntent.putExtra("delay", delay);
        context.sendBroadcast(deinitIntent);
        sipContext = null;
		
		// onTransportError goes out last, after every receiver is removed and the service is
		// unbound.
		registering = false;
        for (SipClient.RegistrationListener listener : listeners) {
            listener.onTransportError(this);
        }
    }

    /**
     * Starts the presence scheduler and queues setLastActive for 4000 ms before registering the
     * presence receiver.
     */
    public final void startPresence() {
    	Objects.requireNonNull(messagesManager);
    	WebPresenceManager webPresenceManager = (WebPresenceManager) presenceManager;
    	webPresenceManager.scheduler.requestStart();
    	webPresenceManager.scheduler.postReplacing("setLastActive", 4000L, new SetLastActiveTask(webPresenceManager));
    	webPresenceManager.start();
    	// The receiver is registered under the presence manager's lock, and any exception is
    	// logged as a warning and ignored.
    	synchronized (webPresenceManager) {
    		try {
    			webPresenceManager.context.registerReceiver(webPresenceManager.presenceReceiver,
    					new IntentFilter("com.cloudphone.xwebphone.SIP_PRESENCE"));
    		} catch (Exception e) {
    			Log.w("WebPresenceManager",
    					"Error registering presenceReceiver for presences- already registered?" + e);
    		}
    	}
	}
    
    /**
     * Reached both from open and from onServiceConnected; a receiver that fails to register only
     * produces a warning, and listeners still get onRegistering.
     */
    public void registerReceivers() {
		AppLogger.log.debug("SipManager onOpen");
		
		try {
			context.registerReceiver(regStateReceiver, new IntentFilter("com.cloudphone.xwebphone.REGSTATE_CHANGED"));
			AppLogger.log.debug("SipManager registered regStateReceiver");
		} catch (Exception e) {
			AppLogger.log.warn("SipManager regStateReceiver registration error: " + e);
		}

		try {
			context.registerReceiver(accountsReceiver, new IntentFilter("com.cloudphone.xwebphone.SIP_ACOUNTS_MSG"));
			AppLogger.log.debug("SipManager registered regStateReceiver");
		} catch (Exception e) {
			AppLogger.log.warn("SipManager accountsReceiver registration error: " + e);
		}

    	for (SipClient.RegistrationListener listener : listeners) {
            listener.onRegistering(this);
        }
	}

	/**
	 * startPresence runs before the service is initialized, and failures from init onward are
	 * logged, not thrown.
	 */
	public synchronized void open(boolean isInternetConnAvailable) throws SipClient.TransportException {
		AppLogger.log.debug("SipManager opening...");
        this.opening = (isInternetConnAvailable);
        startPresence();
        
		try {
			AppLogger.log.debug("SipManager starting service...");
			SipServiceManager.init(context);
			sipContext = context;
        	registerReceivers();
            notifyListeners();
		} catch (Exception e) {
			AppLogger.log.logException(e);
		}
	}

	public void register() throws SipClient.TransportException
	{
		synchronized (this) {
			// Without internet the call returns quietly, leaving registering and all listener
			// state as they were.
			if(!VippieApplication.isInternetAvailable())
			{
				AppLogger.log.warn("SipManager - register call ignored, internet connection not available");
				return;
			}
			
			// opening is false when open was never called or was told no internet was available.
			if(!opening)
			{
				registering = true;
			}
		}

		try {
			AppLogger.log.debug("SipManager calling sip stack registration...");
			// lastStatusCode is reset and listeners are told onUnregistered before the
			// UnregisterTask goes to the service thread.
			lastStatusCode = 0;
            for (SipClient.RegistrationListener listener : listeners) {
                listener.onUnregistered(this);
            }
            SipServiceManager.serviceHandler.post(new UnregisterTask());

			AppLogger.log.debug("SipManager sip stack registered");
			Objects.requireNonNull(mwiManager);
			// voicemail notifications are on unless the setting turns them off
			SettingsStore.Setting voicemailSetting = SettingsManagerImpl.getInstance().settingsStore.settings.get("settings_voicemail_enabled");
			// A missing setting counts as enabled, so only a stored false skips the MWI receiver.
			if (voicemailSetting != null ? voicemailSetting.getBoolean() : true) {
				sipContext.registerReceiver(mwiManager.receiver, new IntentFilter("com.cloudphone.xwebphone.MWI"));
			}

		} catch (Exception e) {
			// Any failure in this block is reported as code -1 and rethrown inside a
			// TransportException.
			handleRegistrationResult(-1, null);
			throw new SipClient.TransportException(e);
		}
	}

	public synchronized void unregister() throws SipClient.TransportException {
        // Does nothing unless registered is true; both success and failure report code 0 to the
        // listeners.
        if (registered) {
            AppLogger.log.debug("SipManager - unregistering...");
            try {
                SipServiceManager.unregisterAccount();
                registering = false;
                AppLogger.log.debug("SipManager - unregistered");

            } catch (Exception e) {
            	handleRegistrationResult(0, null);
                throw new SipClient.TransportException(e);
            }
            handleRegistrationResult(0, null);
        }
	}
}
