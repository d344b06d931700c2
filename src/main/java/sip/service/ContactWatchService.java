package sip.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.ContactsContract;
import android.util.Log;

/**
 * Started service that watches the contacts provider. The watcher is registered on a background
 * handler thread. START_STICKY asks the system to restart the service after it is killed.
 */
public class ContactWatchService extends Service {

	public Looper looper;
	public ServiceHandler handler;

	@Override
	public void onCreate() {
		Log.e("ContatWaServic", "oncreate");
		// Background priority keeps the registration work off the main thread.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		looper = thread.getLooper();
		handler = new ServiceHandler(looper);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("ContatWaServic", "onStartCommand");
		// For each start request, send a message carrying the start ID
		Message msg = handler.obtainMessage();
		msg.arg1 = startId;
		handler.sendMessage(msg);

		// If we get killed, after returning from here, restart
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// We don't provide binding, so return null
		return null;
	}

	// Handler that receives messages from the thread
	public final class ServiceHandler extends Handler {

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Watch the contacts provider for changes
			Context appWrapper = getApplication();
			try {
				// Every start request registers one more observer. The observer's Handler is
				// created on this handler thread, so onChange runs here. notifyForDescendants is
				// true, so changes to single contact rows fire as well.
				appWrapper.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, new ContactObserver(new Handler(), getApplicationContext()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
