/*
 * Reacts to a scheduled registration broadcast whose action is this class's canonical name.
 * register subscribes the receiver, cancel stops any alarm held in pendingAlarm and unregisters,
 * and a received broadcast unregisters the receiver and, when a listener is set, requests
 * registration from the application. Receiver handling and cancel both lock the scheduler
 * instance.
 */
package app.util3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.logging.AppLogger;
import unique.packagename.VippieApplication;

public class RegistrationScheduler {

    /**
     * Also serves as the broadcast action the receiver filters on.
     */
    public static final String TAG = RegistrationScheduler.class.getCanonicalName();

    /**
     * Registration listener
     */
    public interface RegistrationListener {
    }

    /**
     * AlarmManager
     */
    public AlarmManager alarmManager;

    public Context context;

    public RegistrationListener listener;

    public PendingIntent pendingAlarm;

    public final RegistrationReceiver receiver = new RegistrationReceiver();

    public RegistrationScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    public synchronized void cancel() {
        // With no alarm pending nothing runs, so a repeated cancel does nothing.
        if (pendingAlarm != null) {
            try {
                alarmManager.cancel(pendingAlarm);
            } catch (Exception e) {
                AppLogger.log.error("RegistrationScheduler registration timer cancel error: " + e);
            }
            unregister();
            AppLogger.log.info("RegistrationScheduler registration timer cancelled");
        }
    }

    /**
     * pendingAlarm is cleared before unregistering, so it ends up null even if unregisterReceiver
     * throws; unregistering a receiver that is not registered throws IllegalArgumentException,
     * which is only logged.
     */
    public final void unregister() {
        pendingAlarm = null;
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            AppLogger.log.error("RegistrationScheduler unregistering receiver error: " + e);
        }
    }

    public class RegistrationReceiver extends BroadcastReceiver {
        public static final int DEFAULT_CODE = 0;

        public void register() {
            try {
                IntentFilter filter = new IntentFilter(TAG);
                // From API 33 a runtime receiver must state whether it is exported;
                // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(receiver, filter);
                }
            } catch (Exception e) {
                AppLogger.log.error("RegistrationScheduler registering receiver error: " + e);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra means no forced reset.
            boolean forceReset = intent.getBooleanExtra("force_unregister", false);
            // The receiver unregisters itself even when no listener is set, so each registered
            // receiver handles one broadcast.
            synchronized (RegistrationScheduler.this) {
                unregister();
                if (listener != null) {
                    try {
                        AppLogger.log.info("Register triggered by scheduled MSG_POSTPONED_REGISTER");
                        VippieApplication.registerIfPossible(forceReset);
                        // 1000 * 10 is 10000 ms, ten seconds.
                        VippieApplication.callNotifier.acquire(1000 * 10);
                    } catch (Exception e) {
                        AppLogger.log.error("VippieApplication onRegisterRequest error: " + e);
                    }
                }
            }
        }
    }
}
