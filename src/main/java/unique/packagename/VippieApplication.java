/*
 * Acts as the process-wide hub that sets up the app's services at startup and keeps SIP
 * registration in step with connectivity and foreground state, mostly through static fields and
 * static methods. onCreate sets up crash reporting, analytics, the registration scheduler, image
 * loader, database and the SIP message handler. triggerRegister registers the connectivity
 * receiver and posts message 0 to MessageHandler, which runs on its own looper thread and opens
 * the SIP client with sipListener. onRegistered then posts message 2, which checks the stored
 * credentials and registers; failed status codes schedule retries through RegistrationScheduler
 * alarms. Activity and screen changes reach ForegroundHandler as a delayed message 7, and going to
 * the background unregisters SIP and stops its services.
 */
package unique.packagename;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.cloudphone.xwebphone.R;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.jalvatra.contacts.Contact;
import com.jalvatra.jni.NativeLibrariesLoader;
import com.jalvatra.sip.SipUri;

import app.base.ContactImageDownloader;
import app.base.DatabaseHelper;
import app.contacts.ui.ContactsDao;
import app.account.AppAccountAuthenticator;
import app.core2.AppServices;
import app.profile.UserProfile;
import app.profile.ProfileManager;
import app.places.web.WalletModel;
import app.notification.NotificationService;
import app.data.DataProviderHelper;
import sip.service.ContactWatchService;
import sip.service.ContextHolder;
import sip.service.CpuWakeLock;
import sip.service.ServiceExecutor;
import sip.service.SipServiceManager;
import app.account2.SettingsStore;
import app.account2.SettingsManagerImpl;
import app.registration.handler.SignUpByNumberHandler;
import app.threads.ThreadParamsContract;
import app.threads.ThreadsContract;
import events.service.EventSyncManager;
import events.service.NetworkAwareSyncManager;
import app.util3.ApiUrl;
import app.util3.AppConfig;
import app.util3.LooperThread;
import app.util3.RegistrationScheduler;
import app.device.CommonUtils;
import io.fabric.sdk.android.Fabric;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.EventBusException;
import app.logging.AppLogger;
import app.sip.registration.AbstractSipManager;
import app.sip.registration.SipClient;
import app.sip.registration.SipServersManager;

import unique.packagename.events.EventsContract;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.sip.SipManager;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;

/**
 * Apart from the constructor and lifecycle callbacks, every member is static, so the helpers only
 * work after the constructor has published appContext and onCreate has created messageHandler.
 */
@SuppressWarnings("deprecation")
public class VippieApplication extends Application {
	public static AssetManager assetManager;
	public static Tracker analyticsTracker;

	public static String pendingTag;

	/**
	 * Set once under the class lock in onCreate, so the scheduler, wake lock, default EventBus and
	 * image loader are set up at most once per process.
	 */
	public static boolean initialized;

	/**
	 * Class name passed to the last scheduled foreground update; empty until the first call, and
	 * read by setForegroundScheduled to decide whether a CallActivity background report is
	 * dropped.
	 */
	public static String foregroundClassName = "";
	/**
	 * Count of consecutive non-200, non-zero registration statuses that led to a retry; reset to 0
	 * on status 200 and used to pick the retry delay.
	 */
	public static int invalidRegAttempts = 0;
	/**
	 * Set to true in onCreate; while false, a failed registration cancels the scheduler instead of
	 * scheduling a retry.
	 */
	public static boolean autoReregister;
	/**
	 * Created in onCreate and set to null on a move to the background or on exit; every scheduling
	 * call checks for null and then does nothing.
	 */
	public static RegistrationScheduler registrationScheduler;

	public static Context appContext;

	public static CpuWakeLock callNotifier;

	/**
	 * The same listener instance is added in openSipManager and removed on shutdown, so
	 * removeListener finds it by identity.
	 */
	public static final SipListener sipListener = new SipListener();

	/**
	 * Built during class initialisation with the no-argument Handler constructor, so it runs on
	 * the looper of the thread that first loads this class.
	 */
	public static ForegroundHandler foregroundHandler = new ForegroundHandler();

	/**
	 * Created in onCreate; triggerRegister, requestUnregister and the listeners call getHandler on
	 * it and need onCreate to have run first.
	 */
	public static MessageHandlerHolder messageHandler;
	/**
	 * Non-null while triggerRegister has it registered; cleared by unregisterConnectionReceiver or
	 * when registration throws, so the next triggerRegister registers a new one.
	 */
	public static ConnectionReceiver connectionReceiver;

	public static ApiUrl appState;
	/**
	 * Single worker thread; shut down with shutdownNow in onTerminate.
	 */
	public static ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Read and written only through the synchronized isAppRunning and setAppRunning, which share
	 * the class lock.
	 */
	public static boolean appRunning;
	public static boolean exiting = false;
	/**
	 * Read and reset by exitApplication, which then starts Main in a fresh task.
	 */
	public static boolean restartMainOnExit = false;

	/**
	 * Written by message 7 and by updateForeground; message 7 only acts when the requested state
	 * differs from this value.
	 */
	public static boolean baseForeground;
	/**
	 * Cleared on screen off, set on user unlock, and forced to true by setForegroundScheduled.
	 */
	public static boolean screenOn;
	public static boolean debugEnabled;
	public static boolean isTestMode;

	static {
		new ArrayList<>();
	}

	/**
	 * AppLogger.log is assigned before anything else so that the static helpers used during
	 * onCreate can log; appContext is published here so static code can reach the application.
	 */
	public VippieApplication() {
		AppLogger.log = new AppLogger();
		VippieApplication.appContext = this;
		VippieApplication.assetManager = assetManager;
	}

	/**
	 * Builds a list dialog; a tap on a row calls the listener with that row's index, and the
	 * context must be one that can host a dialog.
	 */
	public static void showChoiceDialog(final Context context, String title, String[] items, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setItems(items, onClickListener);
		alertBuilder.create().show();
	}

	/**
	 * Synchronized on the class, the same lock triggerRegister uses, so register and unregister of
	 * the receiver don't interleave; the field is cleared even when unregistering throws.
	 */
	public static synchronized void unregisterConnectionReceiver() {
		try {
			if (connectionReceiver != null) {
				appContext.unregisterReceiver(connectionReceiver);
				AppLogger.log.info("VippieApplication connection receiver unregistered");
			}
		} catch (Exception e) {
			AppLogger.log.warn("VippieApplication error unregistering connection receiver: " + e);
		}
		connectionReceiver = null;
	}

	/**
	 * Combines the activity foreground flag with the screen flag. Example: baseForeground true and
	 * screenOn false gives set false, so baseForeground drops to false and no register is
	 * triggered.
	 */
	public static void updateForeground() {
		boolean set = baseForeground && screenOn;
		AppLogger.log.verbose(String.format("VippieApplication check foreground:%b (baseForegroundState:%b screenOn:%b)", set, baseForeground, screenOn));
		AppLogger.log.verbose(String.format("VippieApplication update foreground:%b prevForeground:%b", set, baseForeground));
		if (baseForeground != set) {
			baseForeground = set;
			AppLogger.log.debug("Sip trigering register notifyApplicationForeground");
			if (set) {
				triggerRegister();
			}
		}
	}

	/**
	 * Called both on a move to the background and on exit; unregistering a receiver that is not
	 * registered throws, which is caught and logged, so repeated calls do no harm.
	 */
	public static void unregisterScreenReceiver() {
		try {
			appContext.unregisterReceiver(screenStateReceiver);
		} catch (Exception e) {
			AppLogger.log.warn("VippieApplication error unregistering screen state receiver: " + e);
		}
	}

	/**
	 * Registered in onCreate for screen-off and user-present; user-present arrives after the
	 * keyguard is dismissed, so screenOn becomes true only on unlock, not on screen-on.
	 */
	public static BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Screen events are posted to the foreground handler, so consecutive screen-off and
				// unlock updates apply in arrival order on the same thread as message 7.
				foregroundHandler.post(new Runnable() {
					@Override
					public void run() {
						String action = intent.getAction();
						if (Intent.ACTION_SCREEN_OFF.equals(action)) {
							screenOn = false;
							updateForeground();
						}
						if (Intent.ACTION_USER_PRESENT.equals(action)) {
							screenOn = true;
							updateForeground();
						}
					}
				});
			} catch (Exception ignored) {
			}
		}
	};

	public static class SipListener implements SipClient.RegistrationListener {

		@Override
		public void onClosed(SipClient sipClient) {
		}

		@Override
		public void onStatusChanged(SipClient sipManager, int code, int number, String pendingTag) {
			if (code == 200) {
				invalidRegAttempts = 0;
				cancelRegistrationSchedule();
			} else if (code != 0) {
				boolean internetConnectionAvailable = isInternetAvailable();
				AppLogger.log.info(String.format("AutoReregister enabled: %b internet: %b invalidRegAttempts: %d", autoReregister, internetConnectionAvailable, invalidRegAttempts));
				if ((autoReregister) && (internetConnectionAvailable)) {
					// The counter is incremented before the comparison: the 1st to 5th failures
					// wait 5000 ms, the 6th and later wait 30000 ms.
					int delay = ((++invalidRegAttempts) <= 5) ? 5000 : 30000;
					AppLogger.log.info("Next registration attempt after: " + delay);
					// scheduleRegistration ignores requests while an alarm is pending, so the
					// current schedule is cancelled first to let this delay replace it.
					cancelRegistrationSchedule();
					scheduleRegistration(delay, false);
				} else {
					if (null != registrationScheduler) {
						registrationScheduler.cancel();
					}
				}
			}
		}

		@Override
		public void onRegistering(SipClient sipManager) {
			AppLogger.log.debug("SipManager.onOpen");
		}

		@Override
		public void onTransportError(SipClient sipManager) {
			AppLogger.log.warn("SipManager.onClose");
		}

		@Override
		public void onRegistered(SipClient sipManager) {
			AppLogger.log.info("VippieApplication sipManager ready");
			if (isRegisterPossible()) {
				AppLogger.log.info("VippieApplication handleSipManagerRegister");
				MessageHandlerHolder holder = messageHandler;
				holder.getHandler().removeMessages(2);
				holder.getHandler().sendEmptyMessage(2);
			}
		}

		@Override
		public void onUnregistered(SipClient sipClient) {
			AppLogger.log.verbose("SipManager.onRegistrationStarted()");
		}

	}

	@NonNull
	public static ContentResolver getAppContentResolver() {
		return appContext.getContentResolver();
	}

	/**
	 * Owns the Handler whose thread runs all SIP open, register, unregister and close work one
	 * message at a time.
	 */
	public static class MessageHandlerHolder {
		public Handler handler;

		/**
		 * 0 - open sip manager
		 * 1 - open sip manager (inCall)
		 * 2 - register
		 * 3 - unregister
		 * 4 - close
		 * 5 - request unregister
		 */
		public static class MessageHandler extends Handler {

			public MessageHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				boolean foregroundState;
				SipClient sipManager;
				switch (msg.what) {
				case 0:
					openSipManager(false);
					break;
				case 1:
					openSipManager(true);
					break;
				case 2:
					foregroundState = baseForeground;
					// Holds the class lock like openSipManager and triggerRegister; the break
					// statements inside leave the whole switch.
					synchronized (VippieApplication.class) {
						AppLogger.log.info("Handling sipManager registration...");
						SettingsManagerImpl settingsStorage = SettingsManagerImpl.getInstance();
						String settings_key_username = settingsStorage.getUserName();
						String settings_key_password = settingsStorage.getPassword();
						String sipServerName = settingsStorage.getSipServer();

						// A port of 0 or less counts as missing, the same as an empty user,
						// password or server name.
						int settings_key_sip_port = settingsStorage.settingsStore.settings.get("settings_key_sip_port").getInt();
						boolean userProvided = !isNullOrEmpty(settings_key_username);
						boolean passwordProvided = !isNullOrEmpty(settings_key_password);
						boolean serverNameProvided = !isNullOrEmpty(sipServerName);
						boolean portProvided = settings_key_sip_port > 0;

						// A missing value ends the attempt without scheduling a retry.
						if (!userProvided || !passwordProvided || !serverNameProvided || !portProvided) {
							AppLogger.log.verbose(String.format("User - userProvided: %b passwordProvided: %b proxyProvided: %b portProvided: %b - registration aborted", userProvided, passwordProvided, serverNameProvided, portProvided));
							break;
						}

						AppLogger.log.verbose(String.format("User - userProvided: %b passwordProvided: %b proxyProvided: %b portProvided: %b - registration proceed", userProvided, passwordProvided, serverNameProvided, portProvided));

						// A TransportException is only logged; retries come from later status
						// callbacks or connectivity changes, not from here.
						try {
							if (SipManager.getInstance() != null) {
								sipManager = SipManager.getInstance();
								((SipManager)sipManager).register();
							}
						} catch (SipClient.TransportException e) {
							AppLogger.log.error("Error while registering", e);
							break;
						}
					}
					break;
				case 3:
					try {
						foregroundState = baseForeground;
						sipManager = SipManager.getInstance();
						((SipManager)sipManager).unregister();
					} catch (SipClient.TransportException e) {
						AppLogger.log.error("Error while unregistering", e);
					}
					break;
				// Shuts the client down before removing sipListener.
				case 4:
					foregroundState = baseForeground;
					AppLogger.log.verbose("Handling sipManger close...");
					sipManager = SipManager.getInstance();
					((SipManager)sipManager).shutdown();
					((SipManager)sipManager).removeListener(sipListener);
					break;
				case 5:
					// Sent by requestUnregister; it calls startTransport on the SIP client.
					try {
						foregroundState = baseForeground;
						sipManager = SipManager.getInstance();
						((SipManager)sipManager).startTransport();
					} catch (SipClient.TransportException e) {
						AppLogger.log.error("Error while unregistering", e);
					}
					break;
				}
			}

		}

		/**
		 * Synchronized on the holder, so concurrent first calls create only one LooperThread and
		 * one handler.
		 */
		public final synchronized Handler getHandler() {
			Looper looper;
			if (handler == null) {
				LooperThread looperThread = new LooperThread(null);
				looperThread.start();
				// Wait until the thread has prepared its looper
				synchronized (looperThread) {
					// wait releases the thread's monitor until it is notified; the loop re-reads
					// the looper field, so early wakeups and interrupts just wait again, and the
					// method returns only once a looper exists.
					while (true) {
						looper = looperThread.looper;
						if (looper != null) {
							break;
						}
						try {
							looperThread.wait();
						} catch (InterruptedException ignored) {
						}
					}
				}
				handler = new MessageHandlerHolder.MessageHandler(looper);
			}
			return handler;
		}

	}

	/**
	 * An empty or null user gives the default contact name string. Otherwise the contact's name is
	 * used when the contact has an id of 0 or more and a non-blank name; if not, the input comes
	 * back unchanged, e.g. "alice" with no matching contact returns "alice".
	 */
	public static String resolveContactName(final String user) {
		if (isNullOrEmpty(user)) {
			return appContext.getString(R.string.contact_name_default);
		}
		String result = user;
		Contact contact = ((ContactsDao) CommonUtils.contactLookup).findContact(user, false);

		if (contact != null && contact.id >= 0 && contact.name != null && !contact.name.trim().equals("")) {
			result = contact.name;
		} else if (result == null) {
			SipUri uri = contact.getDefaultPhone();
			result = (uri != null) ? uri.getUser() : "";
		}
		return result;
	}

	/**
	 * Throws a NullPointerException with a message when onCreate has not yet created the tracker.
	 */
	public static Tracker getAnalyticsTracker() {
		return Objects.requireNonNull(analyticsTracker, "Analytics tracker is null, analytics seems not enabled here");
	}

	@NonNull
	public static ApiUrl getAppState() {
		if (appState == null) {
			appState = new ApiUrl();
		}
		return appState;
	}

	/**
	 * Called only from onCreate inside the initialized guard, which keeps it to one call per
	 * process.
	 */
	public static void initDefaultInstance() {
		// The default EventBus may be set only once and before first use; a second call throws
		// EventBusException.
		EventBus.builder().logSubscriberExceptions(false).installDefaultEventBus();
	}

	/**
	 * Reads and writes CommonUtils.connectionConfig under the CommonUtils class lock, wrapping the
	 * application context rather than the caller's context; the contact lookup is created only if
	 * none exists.
	 */
	public static void initSipServices(Context context) {
		ContextHolder connectionConfig;
		synchronized (CommonUtils.class) {
			connectionConfig = CommonUtils.connectionConfig;
		}
		if (connectionConfig == null) {
			ContextHolder holder = new ContextHolder(context.getApplicationContext());
			synchronized (CommonUtils.class) {
				CommonUtils.connectionConfig = holder;
			}
		}
		if (CommonUtils.contactLookup == null) {
			CommonUtils.contactLookup = new ContactsDao(context);
		}
	}

	/**
	 * Configures the shared image loader with a disk cache in the hidden "attachments/" folder and
	 * a memory cache sized from the heap class; mkdir creates only the last folder, not missing
	 * parents.
	 */
	public static void initImageLoader(Context context) {
		String dir = StorageUtils.getHiddenStoragePath("attachments/");
		File cacheDir = new File(dir);
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
		int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		AppLogger.log.info(new StringBuilder("VippieApplication memoryClass: ").append(Integer.toString(memoryClass)).toString());
		// Heap class in MB minus 25, halved with integer division. Example: memoryClass 128 gives
		// 51, so the LRU cache gets 51 * 1048576 = 53,477,376 bytes.
		int reducedMemoryClass = (memoryClass - 25) / 2;
		AppLogger.log.info(new StringBuilder("VippieApplication memoryClass using custom heap size: ").append(Integer.toString(reducedMemoryClass)).toString());
		configBuilder.memoryCache(new LRULimitedMemoryCache(reducedMemoryClass * 1048576));
		configBuilder.defaultDisplayImageOptions(AppImageLoader.contactOptions);
		configBuilder.imageDownloader(new ContactImageDownloader(context));
		// Keeps only one decoded size per image in memory, replacing an earlier size when a new
		// one is loaded.
		configBuilder.denyCacheImageMultipleSizesInMemory();
		configBuilder.diskCache(new UnlimitedDiskCache(cacheDir));
		// Queued loads are processed in request order.
		configBuilder.tasksProcessingOrder(QueueProcessingType.FIFO);

		// build() fills in the defaults for everything not configured above
		ImageLoaderConfiguration configuration = configBuilder.build();
		// init runs only while the loader is uninitialised; the contacts observer is then
		// registered once, only if both contact permissions are granted, and a SecurityException
		// is logged.
		if (!AppImageLoader.getInstance().isInited()) {
			AppImageLoader imageLoader = AppImageLoader.getInstance();
			synchronized (imageLoader) {
				imageLoader.init(configuration);
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED && imageLoader.contactObserver == null) {
					imageLoader.contactObserver = new AppImageLoader.ContactObserver(new Handler());
					try {
						context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, imageLoader.contactObserver);
					} catch (SecurityException se) {
						Log.e(ImageLoader.TAG, "", se);
					}
				}
			}
		}
	}

	@SuppressLint("MissingPermission")
	public static boolean isInternetAvailable() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				NetworkInfo.State networkState = networkInfo.getState();
				boolean isConnected = networkInfo.isConnected();
				boolean isAvailable = networkInfo.isAvailable();
				AppLogger.log.info(String.format("Internet connection state: %s connected: %b available: %b", networkState, isConnected, isAvailable));
				return ( ((networkState == NetworkInfo.State.CONNECTED)) && (isConnected) && (isAvailable) );
			}
		} catch (Exception e) {
			AppLogger.log.warn("Error while checking internet connection availability: " + e);
		}
		return false;
	}

	public static synchronized boolean isAppRunning() {
		return VippieApplication.appRunning;
	}

	@SuppressLint("MissingPermission")
	public static boolean isMobileConnected(){
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
		}
		return false;
	}

	/**
	 * Whitespace counts as content here, e.g. " " returns false, unlike the blank check used in
	 * isRegisterPossible.
	 */
	public static boolean isNullOrEmpty(String s) {
		return (s == null) || (s.equals(""));
	}

	/**
	 * Checks only the user name and password; message 2 also requires a server name and a port
	 * above zero before it registers.
	 */
	public static boolean isRegisterPossible() {
		SettingsManagerImpl settingsStorage = SettingsManagerImpl.getInstance();
		String userName = settingsStorage.getUserName();
		String password = settingsStorage.getPassword();
		boolean userValid = !MyFirebaseMessagingService.MessagingUtils.isBlankOrNull(userName);
		boolean passwordValid = !MyFirebaseMessagingService.MessagingUtils.isBlankOrNull(password);
		boolean isRegistrationPossible = userValid && passwordValid;
		AppLogger.log.info(String.format("registerPossible: %b userValid: %b passwordValid: %b", isRegistrationPossible, userValid, passwordValid));
		return isRegistrationPossible;
	}

	@SuppressLint("MissingPermission")
	public static boolean isWifiConnected() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		} catch (Exception e) {
			AppLogger.log.warn("Error while checking internet connection availability: " + e);
		}
		return false;
	}

	/**
	 * Opens the dialer pre-filled with the number rather than placing the call; Uri.decode turns
	 * escapes back, e.g. "%2B123" becomes "+123".
	 */
	public static void nativeCall(final Activity activity, final String phoneNumber) {
		AppLogger.log.info("VippieApplication nativeCall: " + phoneNumber);
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", Uri.decode(phoneNumber), null));
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		callIntent.setPackage("com.android.server.telecom");

		String info = "VippieApplication nativeCallchooseDialog: " + phoneNumber;
		AppLogger.log.info(info);
		callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", Uri.decode(phoneNumber), null));
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(callIntent);
	}

	/**
	 * Under the class lock, initialises the server list for the given call state, adds sipListener
	 * and opens the client; any exception is only logged.
	 */
	public static void openSipManager(boolean inCall) {
		SipClient sipManager;
		synchronized (VippieApplication.class) {
			AppLogger.log.info("Handling sipManager open...");
			try {
				sipManager = SipManager.getInstance();
				SipServersManager.getInstance().init(inCall);
				((AbstractSipManager)sipManager).addListener(sipListener);
				((SipManager)sipManager).open(inCall);
			} catch (Exception e) {
				AppLogger.log.warn("Opening sip manager error: " + e);
			}
		}
	}

	/**
	 * Does nothing while the app is not running. With a network, an optional message 5 is queued
	 * before message 0 on the same handler, so the unregister step runs first; without one, a
	 * retry is scheduled in 30 s.
	 */
	public static void registerIfPossible(boolean forceUnregister) {
		boolean appRunning = isAppRunning();
		boolean internetConnectionAvailable = isInternetAvailable();
		AppLogger.log.info(String.format("Register if possible appRunning:%b internetConnectionAvailable:%b", appRunning, internetConnectionAvailable));
		if (appRunning) {
			if (isInternetAvailable()) {
				if (forceUnregister) {
					AppLogger.log.info("Forced unregister before registering");
					requestUnregister();
				}
				triggerRegister();
			} else {
				scheduleRegistration(30000L, false);
			}
		}
	}

	/**
	 * Drops any queued register request before queueing message 5, so a stale register does not
	 * run after it.
	 */
	public static void requestUnregister() {
		MessageHandlerHolder holder = messageHandler;
		holder.getHandler().removeMessages(2);
		holder.getHandler().sendEmptyMessage(5);
	}

	/**
	 * Does nothing when there is no scheduler or an alarm is already pending. Otherwise it sets a
	 * wake-up alarm for now plus the delay that broadcasts RegistrationScheduler.TAG with the
	 * force_unregister extra.
	 */
	public static void scheduleRegistration(long delayMillis,
			boolean forceUnregister) {

		RegistrationScheduler scheduler = registrationScheduler;
		if (scheduler != null) {
			synchronized(scheduler) {
				if (scheduler.pendingAlarm == null) {
					try {
						AppLogger.log.info(String.format("RegistrationScheduler scheduled registration after %d ms - forceUnregister:%b", delayMillis, forceUnregister));

						Calendar cal = Calendar.getInstance();
						// The delay is cast to int; the 5000 and 30000 ms values used here fit
						// easily.
						cal.add(Calendar.MILLISECOND, (int) delayMillis);

						Intent intent = new Intent(RegistrationScheduler.TAG);
						intent.putExtra("force_unregister", forceUnregister);

						// Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier
						// PendingIntent for the same action, so only one registration alarm can
						// fire.
						PendingIntent pendingAlarm = PendingIntent.getBroadcast(scheduler.context,  1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

						// The scheduler's receiver is registered before the alarm is set so the
						// broadcast has a listener when it fires; on any failure the scheduler
						// unregisters again.
						scheduler.receiver.register();

						scheduler.alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingAlarm);
						scheduler.pendingAlarm = pendingAlarm;
					} catch (Exception e) {
						AppLogger.log.warn("RegistrationScheduler register after error: " + e);
						scheduler.unregister();
					}
				} else {
					AppLogger.log.warn("RegistrationScheduler register schedule request ignored - already scheduled");
				}
			}
		}
	}

	/**
	 * Debounces activity foreground reports by 3 s: each call removes the pending message 7, so
	 * only the last report in a burst is applied. Example: one screen reports false and another
	 * reports true 1 s later, so only true is applied.
	 */
	public static void setForegroundScheduled(boolean foreground, String className) {
		screenOn = true;

		Message msg = foregroundHandler.obtainMessage(7);

		// Once the last report came from a screen other than CallActivity, a background report
		// from CallActivity is dropped and the pending update stays.
		if (!TextUtils.isEmpty(foregroundClassName) && !foregroundClassName.equals("CallActivity") && !foreground && className.equals("CallActivity")) {
			return;
		}
		foregroundHandler.removeMessages(7);
		Pair<Boolean, String> pair = new Pair<>(foreground, className);
		msg.obj = pair;
		foregroundHandler.sendMessageDelayed(msg, 3000);
		foregroundClassName = className;
		AppLogger.log.verbose(String.format("Application set foreground scheduled: %b from classname: %s", foreground, className));
	}

	public static synchronized void setAppRunning(boolean flag) {
		appRunning = flag;
	}

	public static void setExiting(boolean value) {
		if (value) {
			exiting = true;
		} else {
			exiting = false;
		}
	}

	/**
	 * Attached to the scheduler in onCreate; it adds no behaviour of its own.
	 */
	public static class SchedulerListener implements RegistrationScheduler.RegistrationListener {
	}

	@SuppressLint("HandlerLeak")
	public static class ForegroundHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				String toastText = (String) msg.obj;
				Toast.makeText(appContext, toastText, Toast.LENGTH_LONG).show();
				break;
			case 6:
				int res = msg.arg1;
				Object[] params = (Object[]) msg.obj;
				String text;
				if (params != null) {
					text = appContext.getString(res, params);
				} else {
					text = appContext.getString(res);
				}
				Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
				break;
			case 7:
				// Acts only when the requested state differs from baseForeground. Coming to the
				// foreground triggers registration and stops ContactWatchService. Going to the
				// background drops the screen receiver and scheduler, unregisters SIP on this
				// thread, stops SipServiceManager and starts ContactWatchService.
				Pair<Boolean, String> pair = (Pair<Boolean, String>) msg.obj;
				if (baseForeground != pair.first) {
					baseForeground = pair.first;
					boolean foreground = pair.first;
					AppLogger.log.debug("Sip trigering register notifyApplicationForeground");
					if (foreground) {
						triggerRegister();
					}
					// While the app is not marked running, each foreground change also starts both
					// sync managers and initialises the notification service.
					if (!isAppRunning()) {
						EventSyncManager.start(appContext);
						NetworkAwareSyncManager.start(appContext);
						NotificationService.init(appContext);
					}
					AppLogger.log.verbose(String.format("Application set foreground: %b from class: %s", pair.first, pair.second));
					if (!pair.first) {
						try {
							unregisterScreenReceiver();
							if (registrationScheduler != null) {
								cancelRegistrationSchedule();
								registrationScheduler = null;
							}
							SipClient sipManager = SipManager.getInstance();
							((SipManager)sipManager).unregister();
						} catch (SipClient.TransportException e) {
							e.printStackTrace();
						}
						SipServiceManager.stop();
						Intent service = new Intent(appContext, ContactWatchService.class);
						appContext.startService(service);
					} else {
						Intent service = new Intent(appContext, ContactWatchService.class);
						appContext.stopService(service);
					}
				} else {
					AppLogger.log.verbose(String.format("Application set foreground skipped, app is in foreground: %b from class: %s", pair.first, pair.second));
				}
			}
		}
	}

	/**
	 * Resets every setting to its default and saves it, clears each profile, empties five local
	 * tables when the database is open, and deletes chat events, threads and thread params through
	 * their providers. It then clears the TURN address, the server tree and the account's stored
	 * server list, and wipes the sign-up preferences.
	 */
	public static void clearUserData(Context context) {
		SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;
		for (SettingsStore.Setting entry : settings.settings.values()) {
			entry.value = entry.defaultValue;
		}
		settings.writeSettings(PreferenceManager.getDefaultSharedPreferences(context));
		for (UserProfile profile : ProfileManager.profiles.values()) {
			profile.clear();
		}
		SQLiteDatabase database = DatabaseHelper.database;
		if (database != null) {
			database.execSQL("DELETE FROM group_chat_groups");
			database.execSQL("DELETE FROM group_chat_members");
			database.execSQL("DELETE FROM vippie_numbers");
			database.execSQL("DELETE FROM vippie_avatars");
			database.execSQL("DELETE FROM policies");
		}
		int providerVersion = DataProviderHelper.VERSION;
		context.getContentResolver().delete(EventsContract.ChatEvents.CONTENT_URI, null, null);
		context.getContentResolver().delete(ThreadsContract.CONTENT_URI, null, null);
		context.getContentResolver().delete(ThreadParamsContract.CONTENT_URI, null, null);
		SipServersManager serversManager = SipServersManager.getInstance();
		serversManager.turnServerAddress = "";
		serversManager.serverTable.serverTree = null;
		Context applicationContext = appContext;
		if (AppAccountAuthenticator.hasAccount(applicationContext)) {
			Account vippieAccount = AppAccountAuthenticator.getAccount(applicationContext);
			AccountManager accountManager = AccountManager.get(applicationContext);
			accountManager.setUserData(vippieAccount, "sip.serverList", "");
		}
		SignUpByNumberHandler signUpByNumberHandler = new SignUpByNumberHandler(context);
		signUpByNumberHandler.initPrefs("-1");
		signUpByNumberHandler.prefsEditor.clear();
		signUpByNumberHandler.prefsEditor.commit();
		signUpByNumberHandler.reset();
	}


	/**
	 * Unregisters the connectivity receiver first so network changes cannot queue new
	 * registrations, then marks the app not running, empties the session task queue and shuts down
	 * SIP. Next it broadcasts the finish action to close activities, and under the class lock
	 * drops the screen receiver and scheduler; Main is restarted in a cleared task only when
	 * restartMainOnExit was set.
	 */
	public static void exitApplication() {
		AppLogger.log.info("VippieApplication.Application exit");
		VippieApplication.unregisterConnectionReceiver();
		VippieApplication.setExiting(false);
		VippieApplication.setAppRunning(false);

		ServiceExecutor sessionManager = CommonUtils.getSessionManager();
		synchronized (sessionManager) {
			sessionManager.taskQueue.clear();
		}
		AppLogger.log.verbose("Handling sipManger close...");
		SipClient sipManager = SipManager.getInstance();
		((SipManager)sipManager).shutdown();
		((SipManager)sipManager).removeListener(sipListener);

		AppLogger.log.info("Closing all activities");
		Intent intent = new Intent("unique.packagename.FINISH");
		appContext.sendBroadcast(intent);


		synchronized (VippieApplication.class) {
			unregisterScreenReceiver();
			if (null != registrationScheduler) {
				VippieApplication.cancelRegistrationSchedule();
				registrationScheduler = null;
			}
			if (VippieApplication.restartMainOnExit) {
				VippieApplication.restartMainOnExit = false;
				Intent main = new Intent(VippieApplication.appContext, Main.class);
				main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				VippieApplication.appContext.startActivity(main);
			}
		}
	}

	/**
	 * Returns the package version name, or an empty string if the lookup throws.
	 */
	public static String getVersionName() {
		String versionName = "";
		try {
			PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			AppLogger.log.error(e);
		}
		return versionName;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		AppLogger.log.verbose("VippieApplication.onTerminate()");

		setAppRunning(false);
		unregisterConnectionReceiver();

		SipClient sipManager = SipManager.getInstance();
		((SipManager)sipManager).shutdown();
		((SipManager)sipManager).removeListener(sipListener);

		SQLiteDatabase database = DatabaseHelper.database;
		if (database != null) {
			database.close();
			DatabaseHelper.database = null;
		}
		WalletModel walletModel = ((AppServices) AppServices.getInstance()).walletModel;
		walletModel.handler.sendEmptyMessage(0);
		walletModel.entries.clear();
		walletModel.pending.clear();
		appContext.unregisterReceiver(walletModel);

		try {
			executor.shutdownNow();
		} catch (Exception ignored) {}

		MessageHandlerHolder holder = messageHandler;
		if (holder != null) {
			holder.getHandler().getLooper().quit();
		}

	}

	/**
	 * Registers the connectivity receiver under the class lock if none is registered, cancels any
	 * scheduled retry and queues message 0 to open the SIP client; it always returns true.
	 */
	public static boolean triggerRegister() {
		AppLogger.log.debug("Sip trigering register");
		synchronized (VippieApplication.class) {
			try {
				if (connectionReceiver == null) {
					AppLogger.log.info("VippieApplication connection receiver registering");
					connectionReceiver = new ConnectionReceiver(appContext);
					IntentFilter filter = new IntentFilter();
					filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
					appContext.registerReceiver(connectionReceiver, filter);
					AppLogger.log.info("VippieApplication connection receiver registered");
				}
			} catch (Exception e) {
				connectionReceiver = null;
				AppLogger.log.warn("VippieApplication error registering connection receiver: " + e);
			}
		}
		cancelRegistrationSchedule();

		messageHandler.getHandler().sendEmptyMessage(0);
		return true;
	}

	public static void cancelRegistrationSchedule() {
		if (registrationScheduler != null) {
			registrationScheduler.cancel();
		}
	}

	/**
	 * Remembers the network and IPv4 address seen at construction and at each broadcast, so the
	 * next broadcast can tell whether the network changed.
	 */
	public static class ConnectionReceiver extends BroadcastReceiver {

		public NetworkInfo previousNetwork;
		public String previousAddress;

		public ConnectionReceiver(Context context) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			this.previousNetwork = connectivityManager.getActiveNetworkInfo();
			this.previousAddress = getLocalIpAddress();
		}

		/**
		 * Returns the first non-loopback address whose text is a dotted IPv4 address with each
		 * part from 0 to 255, or null when none matches or enumeration fails.
		 */
		public static String getLocalIpAddress() {
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface networkInterface = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							String ipAddress = inetAddress.getHostAddress();
							Pattern sPattern = Pattern.compile("\\b(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b");
							if (sPattern.matcher(ipAddress).matches())
								return ipAddress;
						}
					}
				}
			} catch (Exception e) {
				AppLogger.log.error(e.toString());
			}
			return null;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
			boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
            NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
			String currentAddress = getLocalIpAddress();

			AppLogger.log.debug("ConnectionReceiver: noConnectivity=" + noConnectivity);
			AppLogger.log.debug("ConnectionReceiver: currentNetworkInfo=" + reason);
			AppLogger.log.debug("ConnectionReceiver: isFailover=" + isFailover);
			AppLogger.log.debug("ConnectionReceiver: currentNetworkInfo=" + currentNetworkInfo);
			AppLogger.log.debug("ConnectionReceiver: currentNetworkInfo=" + currentAddress);
			AppLogger.log.debug("ConnectionReceiver: previousNetworkInfo=" + previousNetwork);
			AppLogger.log.debug("ConnectionReceiver: previousNetworkInfo=" + previousAddress);
			AppLogger.log.debug("ConnectionReceiver: otherNetworkInfo=" + otherNetworkInfo);

			try {
				if (currentNetworkInfo != null) {
					NetworkInfo.State networkState = currentNetworkInfo.getState();

					if (networkState == NetworkInfo.State.CONNECTED) {
						boolean appRunning = VippieApplication.isAppRunning();
						AppLogger.log.info("Connection established appRunning: " + appRunning);
						if (appRunning) {
							boolean hasNetworkChanged = (previousNetwork == null || previousNetwork.getType() != currentNetworkInfo.getType()) || (previousNetwork.getType() == currentNetworkInfo.getType() && !TextUtils.equals(currentAddress, previousAddress));
                            AppLogger.log.debug("ConnectionReceiver: hasNetworkChanged=" + hasNetworkChanged);
                            if (hasNetworkChanged) {
								requestUnregister();
							}
                            MessageHandlerHolder holder = messageHandler;
                            holder.getHandler().removeMessages(2);
                            // Removing the queued register first means a burst of broadcasts
                            // leaves one register, due 6 s after the last broadcast.
                            holder.getHandler().sendEmptyMessageDelayed(2, 6000L);
						}
					} else {
						requestUnregister();
					}
				} else {
					requestUnregister();
				}
			} catch (Exception e) {
				AppLogger.log.warn("Error while handling connectivity state change: " + e);
			}

			previousNetwork = currentNetworkInfo;
			previousAddress = currentAddress;

		}
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@SuppressLint("MissingPermission")
	@Override
	public void onCreate() {
		super.onCreate();
		AppLogger.log.verbose("VippieApplication.onCreate()");
		NativeLibrariesLoader.loadLibraries(appContext);
		AppConfig appConfig = AppConfig.instance = new AppConfig();
		ArrayList<String> integrations = new ArrayList<>();
		// With these literals only "int" is added, so appConfig.values becomes {"int"}.
		if (!TextUtils.isEmpty("int")) {
			integrations.add("int");
		}
		if (!TextUtils.isEmpty("")) {
			integrations.add("");
		}
		appConfig.values = integrations.toArray(new String[0]);

		Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());


		SettingsManagerImpl settingsStorage = SettingsManagerImpl.getInstance();
		String displayName = settingsStorage.getDisplayName();
		String userName = settingsStorage.getUserName();
		// An empty display name or user name is replaced by a placeholder before being passed to
		// the crash reporter.
		displayName = "".equals(displayName) ? "startingDisplayname" : displayName;
		userName = "".equals(userName) ? "startingUsername" : userName;
		Crashlytics.setUserIdentifier(displayName);
		Crashlytics.setUserName(userName);

		final Context context = getApplicationContext();
		synchronized (VippieApplication.class) {
			if (!VippieApplication.initialized) {
				VippieApplication.initialized = true;
				if (registrationScheduler == null) {
					RegistrationScheduler scheduler = new RegistrationScheduler(appContext);
					registrationScheduler = scheduler;
					SchedulerListener listener = new VippieApplication.SchedulerListener();
					synchronized (scheduler) {
						scheduler.listener = listener;
					}
				}

				if (callNotifier == null) {
					callNotifier = new CpuWakeLock(appContext);
				}
				initDefaultInstance();
				initImageLoader(context);
			}

		}

		StorageUtils.initPaths(this);
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);
		// The wallet receiver registered here is unregistered in onTerminate; the screen receiver
		// is unregistered on a move to the background or on exit.
		registerReceiver(screenStateReceiver, screenFilter);
		registerReceiver(((AppServices) AppServices.getInstance()).walletModel, new IntentFilter(getPackageName() + ".WALLET"));
		AppLogger.log.verbose("Auto reregister set to : true");
		autoReregister = true;

		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		// The dispatch period is in seconds, so queued hits are sent every 30 minutes.
		analytics.setLocalDispatchPeriod(1800);
		analyticsTracker = analytics.newTracker(getString(R.string.ga_trackingId));
		analyticsTracker.enableAdvertisingIdCollection(true);
		analyticsTracker.enableAutoActivityTracking(true);

		// Opened once per process; on failure the field stays null, which clearUserData and
		// onTerminate check for.
		if (DatabaseHelper.database == null) {
			try {
				DatabaseHelper.database = new DatabaseHelper(this).getWritableDatabase();
			} catch (Exception e) {
				e.printStackTrace();
				AppLogger.log.error("Error getting writable database");
			}
		}

		messageHandler = new MessageHandlerHolder();
		initSipServices(getApplicationContext());

		// When "IsUploaded" is stored as false (it defaults to true), the messaging instance ID is
		// deleted and a new one requested on a separate thread, because both calls block.
		if (!VippieApplication.appContext.getSharedPreferences("UploadTokenPreference", MODE_PRIVATE).getBoolean("IsUploaded", true)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						FirebaseInstanceId.getInstance().deleteInstanceId();
						FirebaseInstanceId.getInstance().getInstanceId();
					} catch (IOException e) {
						Log.e("VippieApplication", "", e);
					}
				}
			}).start();
		}
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AppLogger.log.warn("VippieApplication.onLowMemory()");
		if (AppImageLoader.getInstance().isInited()) {
			AppImageLoader.getInstance().clearMemoryCache();
		}

	}

}
