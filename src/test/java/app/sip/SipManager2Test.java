/*
 * Robolectric tests that feed SIP MESSAGE requests straight into SipManager2's listener, against
 * the loopback server of the LocalProvider rule. The first test follows a chat message all the
 * way: a row stored under its conf_id, exactly one notification, then the row's state turning 1
 * once delivery is confirmed and 2 once the chat screen is opened. The second test checks that a
 * contacts command body stores no row of type 3.
 */
package app.sip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import java.time.Duration;
import app.events.sync.EventsSyncService;
import app.notification.NotificationService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.jalvatra.sip.SipUri;
import provider.LocalProvider;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.Chats;

/** F10: a SIP MESSAGE the engine hands to SipManager2's listener; F9: its delivery and read confirmations go out through the event senders. */
@RunWith(RobolectricTestRunner.class)
public class SipManager2Test {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void incomingMessageIsStoredNotifiedAndConfirmed() {
    Context app = RuntimeEnvironment.getApplication();
    Chats.signInAndRegister(provider);
    Chats.firstSync();
    Chats.servicesRunning();

    // The ~[ID:...] prefix is taken off the body and becomes the row's conf_id; the next assertion
    // shows that data1 keeps only the words after it.
    new SipManager2.SipListener().onMessage("\"Bob\" <sip:bob@127.0.0.1>", "t2", "~[ID:z9a1]are you there?", "1");

    assertArrayEquals(new String[] {"bob", "are you there?", "1", "1"},
        Chats.row("conf_id=?", "z9a1", "number", "data1", "direction", "new"));
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification thread debounces, so its looper is moved one emulated second ahead before
    // the notifications are counted.
    shadowOf(NotificationService.handler.getLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(1, shadowOf(nm).getAllNotifications().size());
    Notification n = shadowOf(nm).getAllNotifications().get(0);
    assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("are you there?"));
    // the app confirms delivery to the sender ("~[CONF:z9a1]"), then reading it in the chat ("~[READ:z9a1]")
    Chats.waitUntil(() -> "1".equals(Chats.row("conf_id=?", "z9a1", "state")[0]));
    // Opening the chat with the sender's URI is the step that moves the row's state from 1 to 2.
    Chats.open(MessagesFragmentActivity.class, MessagesFragmentActivity.createIntent(app, new SipUri("bob", false), null));
    Chats.waitUntil(() -> "2".equals(Chats.row("conf_id=?", "z9a1", "state")[0]));
  }

  @Test
  public void contactsCommandIsNotStoredAsMessage() {
    Chats.signInAndRegister(provider);
    new SipManager2.SipListener().onMessage("<sip:server@127.0.0.1>", "t3",
        "SIPLINK_COMMAND:contacts add:{\"blocked\":\"48500100300\"}", "1");
    assertEquals(0, Chats.count("type=?", "3"));
  }
}
