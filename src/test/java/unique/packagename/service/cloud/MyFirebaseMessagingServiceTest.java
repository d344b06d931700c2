/*
 * Feeds data-only RemoteMessages straight into MyFirebaseMessagingService.onMessageReceived and
 * inspects the notifications posted. A push with key "ic" posts a high-importance call
 * notification whose full-screen intent opens the incoming call screen with the caller's extras,
 * and a later "mc" from the same caller removes it. A second call leaves the first caller's
 * notification in place, a per-caller policy sets or silences the channel sound, and key "icc"
 * rings only for type "conference". Key "m" schedules a history sync, and a new token is stored
 * and marked uploaded. Each test signs in through Chats.signIn and sets up a fresh service.
 */
package unique.packagename.service.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static provider.LocalProvider.waitUntil;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import app.account2.SettingsManagerImpl;
import app.events.sync.EventsSyncService;
import app.policy.PolicyStore;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import unique.packagename.calling.CallActivity;
import unique.packagename.calling.IncomingConferenceActivity;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.Chats;

/** A5: push messages ring an incoming call or conference, stop the ringing, or sync the history; the token is registered. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
  @Rule public LocalProvider provider = new LocalProvider();
  private final Application app = RuntimeEnvironment.getApplication();
  private final NotificationManager manager = app.getSystemService(NotificationManager.class);
  /**
   * Created fresh in the setup method, after sign-in, so each test's pushes reach a service that
   * starts up signed in.
   */
  private MyFirebaseMessagingService service;

  @Before
  public void signedIn() {
    Chats.signIn(provider);
    service = Robolectric.setupService(MyFirebaseMessagingService.class);
  }

  /**
   * Arguments alternate key and value: ("key", "mc", "cl", "bob") becomes {key=mc, cl=bob}. An odd
   * count makes pairs[i + 1] throw. After delivery the main looper is idled so notification work
   * posted there runs before the assertions.
   */
  private void push(String... pairs) {
    Map<String, String> data = new HashMap<>();
    for (int i = 0; i < pairs.length; i += 2) {
      data.put(pairs[i], pairs[i + 1]);
    }
    service.onMessageReceived(new RemoteMessage("fcm", data, RemoteMessage.PRIORITY_HIGH, RemoteMessage.PRIORITY_HIGH));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void anIncomingCallRingsUntilTheCallerHangsUp() {
    push("key", "ic", "cl", "bob", "cdn", "Bob", "ci", "call-1", "ct", "v");
    // Read straight after the push, so it holds the id of the notification that push posted.
    int id = MyFirebaseMessagingService.notificationId;
    Notification ringing = shadowOf(manager).getNotification(id);
    assertEquals(Notification.CATEGORY_CALL, ringing.category);
    // The channel's importance is checked, since on newer Android versions the channel rather than
    // the notification sets how it alerts.
    assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(ringing.getChannelId()).getImportance());
    Intent call = shadowOf(ringing.fullScreenIntent).getSavedIntent();
    assertEquals(CallActivity.getIncomingCallActivityClass().getName(), call.getComponent().getClassName());
    assertEquals("bob", call.getStringExtra("EXTRA_CALL_USER"));
    assertEquals("Bob", call.getStringExtra("EXTRA_CALL_DISPLAYNAME"));
    // The push's "cl", "cdn" and "ci" values arrive as the caller, display-name and push-header
    // extras; "ct" set to "v" makes the call a video call.
    assertEquals("call-1", call.getStringExtra("calling.push.header"));
    assertTrue(call.getBooleanExtra("EXTRA_CALL_VIDEO", false));

    push("key", "mc", "cl", "bob", "cdn", "Bob");
    // The push with key "mc" for the same caller removes the ringing notification.
    assertNull(shadowOf(manager).getNotification(id));
  }

  @Test
  public void twoCallsRingingAtOnceKeepTheirOwnCallers() {
    push("key", "ic", "cl", "bob", "cdn", "Bob", "ci", "call-1");
    // Saved before the second push changes notificationId.
    int bobs = MyFirebaseMessagingService.notificationId;
    push("key", "ic", "cl", "carol", "cdn", "Carol", "ci", "call-2");
    Notification first = shadowOf(manager).getNotification(bobs);
    assertEquals("bob", shadowOf(first.fullScreenIntent).getSavedIntent().getStringExtra("EXTRA_CALL_USER"));
    // The first call's notification is still marked ongoing while the second rings.
    assertTrue((first.flags & Notification.FLAG_ONGOING_EVENT) != 0);

    // bob hangs up: only his call stops ringing
    push("key", "mc", "cl", "bob", "cdn", "Bob");
    assertNull(shadowOf(manager).getNotification(bobs));
    // Only Carol's notification remains after Bob hangs up.
    assertEquals(1, shadowOf(manager).getAllNotifications().size());
  }

  @Test
  public void aCallRingsWithItsCallersRingtoneAndAMutedCallerSilently() {
    // Bob's policy turns on a custom ringtone.
    Policy bob = new PolicyStore().getPolicy("bob", 0);
    bob.enableCustomNotification = true;
    bob.callRingtone = "content://media/internal/audio/media/7";
    bob.save();
    Policy carol = new PolicyStore().getPolicy("carol", 0);
    // Carol is muted until one hour, 3,600,000 ms, from now.
    carol.muteDate = new Date(System.currentTimeMillis() + 3600_000);
    carol.save();

    push("key", "ic", "cl", "bob", "cdn", "Bob", "ci", "call-1");
    Notification bobs = shadowOf(manager).getNotification(MyFirebaseMessagingService.notificationId);
    // The notification's channel carries the caller's ringtone as its sound.
    assertEquals(Uri.parse(bob.callRingtone), manager.getNotificationChannel(bobs.getChannelId()).getSound());
    push("key", "ic", "cl", "carol", "cdn", "Carol", "ci", "call-2");
    Notification carols = shadowOf(manager).getNotification(MyFirebaseMessagingService.notificationId);
    // A muted caller rings on a channel with no sound.
    assertNull(manager.getNotificationChannel(carols.getChannelId()).getSound());
  }

  @Test
  public void aConferenceInviteRingsAndAMergeIsIgnored() {
    // A push with key "icc" and type "merge" posts nothing.
    push("key", "icc", "t", "merge", "cl", "bob", "cdn", "Bob", "gid", "7");
    assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    push("key", "icc", "t", "conference", "cl", "bob", "cdn", "Bob", "gid", "7");
    // The conference notification is read at id 20000001, not through notificationId.
    Intent join = shadowOf(shadowOf(manager).getNotification(20000001).fullScreenIntent).getSavedIntent();
    assertEquals(IncomingConferenceActivity.class.getName(), join.getComponent().getClassName());
    // The "gid" value becomes the conference id extra.
    assertEquals("7", join.getStringExtra("EXTRA_CONFERENCE_ID"));
    assertEquals("bob", join.getStringExtra("EXTRA_CALL_USER"));
  }

  @Test
  public void anyOtherPushSchedulesAHistorySync() {
    push("key", "m");
    // Removed after the check so the queued sync does not stay on the static handler.
    assertTrue(EventsSyncService.handler.hasMessages(0));
    EventsSyncService.handler.removeMessages(0);
  }

  @Test
  public void aNewTokenIsRegisteredWithTheProvider() {
    // Called directly, as Firebase would call it when a new token is issued.
    service.onNewToken("token-1");
    // the registrar stores the token, then marks the upload done
    waitUntil(() -> "token-1".equals(SettingsManagerImpl.getInstance().settingsStore.settings.get("settings_key_push_reg_id").value)
        && app.getSharedPreferences("UploadTokenPreference", Context.MODE_PRIVATE).getBoolean("IsUploaded", false));
  }
}
