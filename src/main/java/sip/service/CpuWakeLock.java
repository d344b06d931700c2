/*
 * Holds a partial CPU wake lock for a bounded time. acquire creates the lock on first use, takes
 * it and schedules a Timer that releases it after the timeout. Each new acquire replaces the
 * pending timer, so the latest timeout wins. release drops every hold taken so far and cancels the
 * timer. acquire, release, scheduleRelease and cancelReleaseTimer synchronize on this object, and
 * the timer task takes the same monitor before acting.
 */
package sip.service;

import android.content.Context;
import android.os.PowerManager;

import app.logging.AppLogger;

import java.util.Timer;
import java.util.TimerTask;

public class CpuWakeLock {

	public Context context;
	public PowerManager.WakeLock wakeLock;
	public Timer releaseTimer;
	public TimerTask releaseTask;

	public CpuWakeLock(Context context) {
		this.context = context;
	}

	public synchronized void acquire(long timeout) {
		AppLogger.log.verbose(String.format("CpuWakeLock acquiring for %d ms...", timeout));
		try {
			// Each call adds one hold. With acquire(5000) then acquire(2000), the lock is held
			// twice, and both holds are dropped by release when the second timer fires after 2000
			// ms.
			initWakeLock();
			wakeLock.acquire();
			AppLogger.log.debug("CpuWakeLock acquired");
			scheduleRelease(timeout);
		} catch (Exception e) {
			AppLogger.log.warn("CpuWakeLock error acquiring wake lock: " + e);
		}
	}

	public final synchronized void cancelReleaseTimer() {
		AppLogger.log.verbose("CpuWakeLock cancelling relase timer");
		if (releaseTimer != null) {
			try {
				releaseTimer.cancel();
				AppLogger.log.debug("CpuWakeLock relase timer cancelled");
			} catch (Exception e) {
				AppLogger.log.warn("CpuWakeLock relase timer cancel error: " + e);
			}
			clearReleaseTimer();
		} else {
			AppLogger.log.verbose("CpuWakeLock no relase timer scheduled");
		}
	}

	public final void clearReleaseTimer() {
		releaseTimer = null;
		releaseTask = null;
	}

	public final void initWakeLock() {
		if (wakeLock == null) {
			AppLogger.log.verbose("CpuWakeLock initializing");
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Vippie");
		}
	}

	public synchronized void release() {
		AppLogger.log.verbose("CpuWakeLock: releasing wake lock until ref count is zero");
		if (wakeLock != null) {
			try {
				// Loops because the lock counts references: one release per earlier acquire is
				// needed before isHeld turns false.
				while (wakeLock.isHeld()) {
					wakeLock.release();
				}
				AppLogger.log.info("CpuWakeLock: wake lock released");
			} catch (Exception e) {
				AppLogger.log.warn("CpuWakeLock error releasing wake lock: " + e);
			}
			// If a release threw while the lock was still held, the object is kept so that a later
			// release can retry.
			if (!wakeLock.isHeld()) {
				wakeLock = null;
			}
			cancelReleaseTimer();
		} else {
			AppLogger.log.verbose("CpuWakeLock: no wake lock");
		}
	}

	public final synchronized void scheduleRelease(long timeout) {
		cancelReleaseTimer();
		AppLogger.log.verbose("CpuWakeLock scheduling relase timer...");
		releaseTimer = new Timer();
		releaseTask = new TimerTask() {

			@Override
			public void run() {
				synchronized (CpuWakeLock.this) {
					// Only the most recently scheduled task may release the lock
					if (this == releaseTask) {
						AppLogger.log.verbose("CpuWakeLock relase timer launched");
						// Clears releaseTask before calling release, so release's own cancel finds
						// nothing left to cancel.
						cancelReleaseTimer();
						release();
					}
				}
			}
		};
		try {
			releaseTimer.schedule(releaseTask, timeout);
			AppLogger.log.debug(String.format("CpuWakeLock relase timer scheduled for %d ms", timeout));
		} catch (Exception e) {
			AppLogger.log.warn("CpuWakeLock release timer schedule error: " + e);
			clearReleaseTimer();
		}
	}

}
