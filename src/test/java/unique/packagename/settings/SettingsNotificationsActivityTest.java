package unique.packagename.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.ListPreference;
import app.notification.NotificationService;
import app.policy.PolicyStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import unique.packagename.settings.preference.VibrationPreference;

/** I1: the app-wide notification settings are kept in the global policies and their channel. */
@RunWith(RobolectricTestRunner.class)
public class SettingsNotificationsActivityTest {

  @Test
  public void groupChatLightIsSavedToTheGlobalPolicyOnClose() {
    ActivityController<SettingsNotificationsActivity> screen =
        Robolectric.buildActivity(SettingsNotificationsActivity.class).setup();
    SettingsNotificationsActivity activity = screen.get();
    ListPreference light = (ListPreference) activity.findPreference("custom_notifications_group_chat_light");
    light.setValue("#ff0000");
    assertEquals("Red", String.valueOf(light.getSummary()));
    activity.finish();
    screen.pause().stop().destroy();

    assertEquals("#ff0000", new PolicyStore().getPolicy("settings_global", 1).messageLightColorHexString);
    NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    assertNotNull(notifications.getNotificationChannel(activity.groupChatPolicy.voicemailNotificationId));

    SettingsNotificationsActivity again = Robolectric.buildActivity(SettingsNotificationsActivity.class).setup().get();
    assertEquals("#ff0000", ((ListPreference) again.findPreference("custom_notifications_group_chat_light")).getValue());
  }

  @Test
  public void newGroupChatVibrationReachesTheChannelGroupChatsAreNotifiedOn() {
    NotificationService.initialized = false;
    NotificationService.init(RuntimeEnvironment.getApplication()); // the default group chat channel, without vibration
    ActivityController<SettingsNotificationsActivity> screen =
        Robolectric.buildActivity(SettingsNotificationsActivity.class).setup();
    ListPreference vibration = (ListPreference) screen.get().findPreference("custom_notifications_group_chat_vibration");
    vibration.setValue(String.valueOf(VibrationPreference.Type.TYPE_LONG.ordinal()));
    screen.get().finish();
    screen.pause().stop().destroy();

    NotificationService.applyPolicyChannel(1);
    NotificationManager notifications = (NotificationManager) screen.get().getSystemService(Context.NOTIFICATION_SERVICE);
    assertTrue(notifications.getNotificationChannel(NotificationService.messageNotification.channelId).shouldVibrate());
  }
}
