/*
 * Runs event syncs on a background thread without the system sync framework. The first start call
 * creates a HandlerThread with a SyncHandler, a network monitor whose listener calls start on
 * every reconnect, and a single adapter. Each start posts a sync for 3 seconds later and removes
 * any pending one, so bursts of calls collapse into one run. SyncHandler then calls onPerformSync
 * with the app account, and every member shares state through static fields.
 */
package app.events.sync;

import android.content.Context;
import android.content.SyncResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import app.account.AppAccountAuthenticator;
import app.network.NetworkConnectionMonitor;
import app.network.NetworkMonitor;
import app.network.NetworkStateListener;

public class EventsSyncService {
	/**
	 * After the first start, a reconnect only reschedules the sync.
	 */
	public static final NetworkStateListener changeListener = new NetworkStateListener() {

		@Override
		public void onNetworkChanged(NetworkMonitor networkMonitor, boolean connected, Context ctx) {
			if (connected) {
				EventsSyncService.start(ctx);
			}
		}
	};

	/**
	 * Runs one sync per message on its looper thread and ignores the message contents.
	 */
	public final static class SyncHandler extends Handler {
		public final Context context;

		public SyncHandler(Looper looper, Context context) {
			super(looper);
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// A fresh SyncResult per run keeps error stats from carrying over, and the null
			// bundle, authority and client are not read by onPerformSync.
			EventsSyncService.adapter.onPerformSync(AppAccountAuthenticator.getAccount(context), null, null, null, new SyncResult());
		}
	}

	public static SyncHandler handler;
	public static EventsSyncAdapter adapter;
	public final static Object lock = new Object();
	/**
	 * Set by the first start call; later calls only reschedule.
	 */
	public static boolean started = false;

	public static void start(Context context) {
		if (!started) {
			started = true;
			HandlerThread handlerTh = new HandlerThread("EventsSyncService", Process.THREAD_PRIORITY_DEFAULT);
			handlerTh.start();
			// The handler and adapter keep the application context rather than the caller's
			// context.
			handler = new SyncHandler(handlerTh.getLooper(), context.getApplicationContext());
			NetworkConnectionMonitor monitor = new NetworkConnectionMonitor(context.getApplicationContext());
			monitor.start();
			monitor.listeners.add(changeListener);
			// The adapter is created once under the lock, and its first sync is queued for 3000 ms
			// later.
			synchronized (lock) {
				if (adapter == null) {
					adapter = new EventsSyncAdapter(context.getApplicationContext(), true);
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 3000L);
				}
			}
		} else {
			// Rebuilds the thread if the handler is missing; otherwise each call pushes the
			// pending run back by another 3 seconds.
			if (handler == null) {
				HandlerThread handlerTh = new HandlerThread("EventsSyncService", Process.THREAD_PRIORITY_DEFAULT);
				handlerTh.start();
				handler = new SyncHandler(handlerTh.getLooper(), context.getApplicationContext());
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 3000L);
			} else {
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 3000L);
			}
		}
	}


}
