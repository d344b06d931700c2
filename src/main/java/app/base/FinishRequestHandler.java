/*
 * Ties an activity to a broadcast receiver for the unique.packagename.FINISH action, so that such
 * a broadcast finishes the activity. register stores the activity and registers the receiver, and
 * unregister removes it. Each acts only when isEnabled returns true, and both log instead of
 * throwing on failure.
 */
package app.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.logging.AppLogger;

public class FinishRequestHandler {

    public Activity activity;
    public final FinishReceiver receiver = new FinishReceiver();

    public void unregister() {
        if (isEnabled()) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (Exception e) {
                AppLogger.log.warn("Error unregistering finish request receiver");
            }
        }
    }

    /**
     * The activity is stored even when the handler is disabled. On API 33 and later the receiver
     * is registered as not exported, so broadcasts from other apps do not reach it.
     */
    public void register(Activity activity) {
        this.activity = activity;
        if (isEnabled()) {
            try {
                IntentFilter intentFilter = new IntentFilter("unique.packagename.FINISH");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    this.activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    this.activity.registerReceiver(receiver, intentFilter);
                }
            } catch (Exception e) {
                AppLogger.log.warn("Error registering finish request receiver");
            }
        }
    }

    // Finishes the registered activity when the finish broadcast arrives
    public class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.finish();
        }
    }

    public boolean isEnabled() {
        return true;
    }
}
