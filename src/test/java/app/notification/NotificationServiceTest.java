/*
 * Robolectric tests that save new call, message and voicemail events and check which notifications
 * the notification service posts, clears or holds back. The @Before step creates the app account,
 * marks the first events sync as finished, makes NotificationService initialize again and drains
 * its thread. Each test then goes through arrive, which fills in an event, sets isNew to 1, saves
 * it and drains again. pass advances the service's handler looper by one emulated second and then
 * idles the main looper. posted reads a notification back by id from the shadow manager: 12 for
 * messages, 11 for missed calls and 13 for voicemail, as the tests assert.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import app.account.AppAccountAuthenticator;
import com.cloudphone.xwebphone.R;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unique.packagename.events.data.CallEventData;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.MessageEventData;
import unique.packagename.events.data.VoicemailEventData;

/** A4: new events in the provider become the missed call, message and voicemail notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
  /**
   * One application and its NotificationManager per test instance; the shadow of this manager
   * records what is posted and cancelled.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private final NotificationManager manager = app.getSystemService(NotificationManager.class);

  @Before
  public void signedInAndSynced() {
    AppAccountAuthenticator.createAccount(app, "alice", "secret", "secret");
    // The sync-finished user data set to "true" is what the last test clears to show that nothing
    // is notified before the first history sync.
    AccountManager.get(app).setUserData(AppAccountAuthenticator.getAccount(app), "com.cloudphone.xwebphone.EVENTS_SYNC_FINISHED", "true");
    // init is guarded by the static initialized flag, which survives from one test to the next;
    // clearing it makes init set up again with this test's application.
    NotificationService.initialized = false;
    NotificationService.init(app);
    // Drains the first pass, so later assertions see only what the event each test saves brings
    // about.
    pass();
  }

  /** Lets the observers and the debounced pass of the notification thread run. */
  private void pass() {
    // The handler thread debounces its pass, so its looper is advanced by one second of emulated
    // time rather than only idled. The main looper runs afterwards for anything posted back to it.
    shadowOf(NotificationService.handler.getLooper()).idleFor(Duration.ofSeconds(1));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void arrive(EventData event, String number, int direction) {
    event.number = number;
    event.displayName = "Ann";
    event.timestamp = System.currentTimeMillis();
    event.direction = direction;
    // isNew = 1 is what makes the event unread; the read test later sets it to 0 and saves the
    // same event again.
    event.isNew = 1;
    event.save(app, true);
    pass();
  }

  private Notification posted(int id) {
    return shadowOf(manager).getNotification(id);
  }

  @Test
  public void anIncomingMessageIsNotifiedOnItsChannelWithABadgeCount() {
    assertNotNull(manager.getNotificationChannel("globalMessage:::Chats:::1"));
    // Two channel groups already exist after init, before any event arrives.
    assertEquals(2, manager.getNotificationChannelGroups().size());
    MessageEventData message = new MessageEventData();
    message.putData("data1", "hello there");
    // Direction 1 goes with an incoming message here, and 2 with the missed call below.
    arrive(message, "48500100200", 1);

    Notification notification = posted(12);
    assertNotNull(notification);
    assertEquals("Ann", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("hello there", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
    Intent count = null;
    // The last broadcast with the message action wins, so the badge count checked is the most
    // recent one sent; with no such broadcast, count stays null and the assertion below throws a
    // NullPointerException.
    for (Intent sent : shadowOf(app).getBroadcastIntents()) {
      if ("com.cloudphone.xwebphone.notification.message".equals(sent.getAction())) {
        count = sent;
      }
    }
    assertEquals(1, count.getIntExtra("count", 0));
  }

  @Test
  public void aMessageReadInTheAppTakesItsNotificationAway() {
    MessageEventData message = new MessageEventData();
    message.putData("data1", "hello there");
    arrive(message, "48500100200", 1);
    assertNotNull(posted(12));

    // Saving the same event with isNew 0 is the read in the app; after a pass, notification 12
    // must be gone.
    message.isNew = 0;
    message.save(app, true);
    pass();
    assertNull(posted(12));
  }

  @Test
  public void aMissedCallAndAVoicemailAreNotifiedEachOnItsOwn() {
    arrive(new CallEventData(), "48500100200", 2);
    Notification missed = posted(11);
    assertNotNull(missed);
    assertEquals(app.getString(R.string.notification_missed_call), missed.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Ann", missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // A missed call must not also post a message notification.
    assertNull(posted(12));

    arrive(new VoicemailEventData(), "48600100200", 1);
    assertEquals(app.getString(R.string.voicemail_notification_ticked), posted(13).extras.getString(Notification.EXTRA_TITLE));
    // two callers now: the global policy picks the channel, one that the manager holds
    assertNotNull(manager.getNotificationChannel(posted(13).getChannelId()));
    // After the second caller, both notifications' channels must still be held by the manager.
    assertNotNull(manager.getNotificationChannel(posted(11).getChannelId()));
  }

  @Test
  public void nothingIsNotifiedBeforeTheFirstHistorySync() {
    // Clearing the flag and initializing again starts the service as not yet synced; a message
    // saved then must post nothing at all.
    AccountManager.get(app).setUserData(AppAccountAuthenticator.getAccount(app), "com.cloudphone.xwebphone.EVENTS_SYNC_FINISHED", null);
    NotificationService.initialized = false;
    NotificationService.init(app);
    arrive(new MessageEventData(), "48500100200", 1);
    assertNull(posted(12));
    assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
  }
}
