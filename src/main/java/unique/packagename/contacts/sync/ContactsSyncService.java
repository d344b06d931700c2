package unique.packagename.contacts.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.contacts.sync2.ContactsSyncAdapter;

/**
 * Service which exposes the contacts sync adapter to the system.
 */
public class ContactsSyncService extends Service {

	/** Instance of sync adapter object which gets contacts for us. */
	public static ContactsSyncAdapter syncAdapter = null;

	/** Lock object. */
	public static final Object lock = new Object();

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}

	@Override
	public void onCreate() {
		// The adapter is static and shared by all instances of this service. The lock ensures only
		// one is built even if creations overlap.
		synchronized (lock) {
			if (syncAdapter == null) {
				// The application context keeps the shared static adapter from holding on to this
				// service instance.
				syncAdapter = new ContactsSyncAdapter(getApplicationContext(), true);
			}
		}
	}
}
