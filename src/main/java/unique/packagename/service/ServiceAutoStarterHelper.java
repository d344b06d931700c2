/*
 * Decides what happens on the delayed start-up broadcast. Registration is triggered and the app
 * marked running only when three things hold: auto start is on, registration is possible, and the
 * account registered before. In every other case only the notification service is initialized. A
 * setting that cannot be read counts as auto start enabled.
 */
package unique.packagename.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.logging.AppLogger;

import app.account2.SettingsManagerImpl;
import app.notification.NotificationService;

import unique.packagename.VippieApplication;

public class ServiceAutoStarterHelper extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.log.info("ServiceAutoStarter.onReceive()");
        SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();

        // Auto start is enabled unless the setting can be read and says otherwise
        boolean autoStartEnabled = true;
        // Any exception raised while reading the setting is swallowed, so the default of true
        // stands.
        try {
            autoStartEnabled = settingsManager.settingsStore.settings.get("settings_key_service_auto_start").getBoolean();
        } catch (Exception e) {
        }

        if (autoStartEnabled && VippieApplication.isRegisterPossible()) {
            boolean autoRegisterPossible = SettingsManagerImpl.getInstance().wasRegistered();
            AppLogger.log.debug(String.format("autoRegisterPossible: %b", autoRegisterPossible));
            if (autoRegisterPossible) {
                AppLogger.log.info("Register triggered after phone boot");
                VippieApplication.setAppRunning(true);
                VippieApplication.triggerRegister();
                // Returning here skips the notification-service init below, which therefore runs
                // only on the skipped path.
                return;
            }
        }

        NotificationService.init(context);
        AppLogger.log.info("ServiceAutoStarter - Service service start skipped");
    }
}
