/*
 * Reacts to any broadcast this receiver gets by setting a one-shot wake-up alarm that delivers an
 * explicit broadcast to ServiceAutoStarterHelper, which does the actual start-up decision.
 */
package unique.packagename.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the start-dialer broadcast.
 */
public class ServiceAutoStarter extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Fire the start-dialer broadcast 3 seconds from now.
        final Intent startDialerIntent = new Intent("com.example.voiceapp" + ".startDialer").setClass(context, ServiceAutoStarterHelper.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, startDialerIntent, 0);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Repeated receipts build the same PendingIntent (same intent, request code 0), so the
        // alarm manager replaces the pending alarm instead of adding a second one.
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, pendingIntent);
    }
}
