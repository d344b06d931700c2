/*
 * Ties the executor's awake flag to an optional PowerManager wake lock. The lock is acquired when
 * work is posted and released when the queue is empty.
 */
package app.executor;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public abstract class WakeLockExecutor extends ActionExecutor {

	public WakeLockExecutor(Context context) {
		this.context = context;
	}
	
	public Context context;
	public PowerManager.WakeLock wakeLock;
	
	@Override
	protected void acquireWakeLock() {
		// While wakeLock is null both methods do nothing, and any error from the lock is only
		// logged.
		if (wakeLock!=null) {
			try {
				wakeLock.acquire();
			} catch (Exception e) {
				Log.w("CpuAwakenActionExecutor", "error acquiring cpu wake lock: " + e);
			}
		}
	}
	
	@Override
	public final void releaseWakeLock() {
		if (wakeLock!=null) {
			try {
				wakeLock.release();
			} catch (Exception e) {
				Log.w("CpuAwakenActionExecutor", "CpuAwakenActionExecutor error releasing cpu wake lock: " + e);
			}
		}
    }
}
