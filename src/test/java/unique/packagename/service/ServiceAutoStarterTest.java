/*
 * Simulates a device boot by handing BOOT_COMPLETED to each receiver the manifest declares. It
 * checks that the app sets an RTC_WAKEUP alarm more than two seconds ahead whose intent targets
 * ServiceAutoStarterHelper, then delivers that intent as if the alarm had fired. Before each test,
 * credentials are stored and the running and notification flags are cleared, so the assertions
 * reflect only the boot under test. With "settings_key_was_registered" true the app ends up
 * running; with it false, or with auto start switched off, only NotificationService is
 * initialized.
 */
package unique.packagename.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import app.account2.SettingsStore;
import app.account2.SettingsManagerImpl;
import app.notification.NotificationService;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import unique.packagename.VippieApplication;

/** A6: after boot the app schedules its start, then registers again or only watches for notifications. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAutoStarterTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The settings store of the shared SettingsManagerImpl instance, written directly to set up each
   * case.
   */
  private final SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;

  @Before
  public void signedIn() {
    settings.setString("settings_key_user_name", "alice");
    settings.setString("settings_key_password", "secret");
    // Both static flags are reset so a value left by an earlier test cannot satisfy the
    // assertions.
    VippieApplication.setAppRunning(false);
    NotificationService.initialized = false;
  }

  /** As the system does: each receiver the manifest declares for the intent gets it (explicit ones only from Android 8). */
  private void deliver(Intent intent) throws Exception {
    // The empty check makes a missing manifest declaration fail the test instead of passing it
    // without any delivery.
    List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
    assertFalse(receivers.isEmpty());
    for (ResolveInfo receiver : receivers) {
      ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
    }
  }

  /** Delivers BOOT_COMPLETED, then lets the alarm the app set go off. */
  private void boot() throws Exception {
    deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // Reads the alarm that the boot receivers just scheduled.
    ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    // The trigger time must be more than 2000 ms past the current time.
    assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 2000);
    // The PendingIntent's saved intent is what the system would send when the alarm fires.
    Intent start = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(ServiceAutoStarterHelper.class.getName(), start.getComponent().getClassName());
    deliver(start);
    // Runs the work the helper posted to the main thread before the test checks the flags.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void bootRegistersAnAccountThatRegisteredBefore() throws Exception {
    settings.setBoolean("settings_key_was_registered", true);
    boot();
    assertTrue(VippieApplication.isAppRunning());
  }

  @Test
  public void bootOfANeverRegisteredOrDisabledAccountOnlyStartsNotifications() throws Exception {
    settings.setBoolean("settings_key_was_registered", false);
    boot();
    assertFalse(VippieApplication.isAppRunning());
    assertTrue(NotificationService.initialized);

    // Cleared so the second boot has to set the flag again on its own.
    NotificationService.initialized = false;
    settings.setBoolean("settings_key_was_registered", true);
    settings.setBoolean("settings_key_service_auto_start", false);
    boot();
    // Auto start is switched back on straight after the boot; the assertions below concern only
    // what that boot did.
    settings.setBoolean("settings_key_service_auto_start", true);
    assertFalse(VippieApplication.isAppRunning());
    assertTrue(NotificationService.initialized);
  }
}
