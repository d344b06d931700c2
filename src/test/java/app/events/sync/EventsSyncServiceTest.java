/*
 * Robolectric test that the history sync stores a server message once. The sync is expected to
 * save bob's message under conf_id "k7q2", taken from its "~[ID:...]" prefix, with the prefix
 * removed from the text. When the same message then arrives through the SIP listener, the row
 * count for that id is expected to stay at 1.
 */
package app.events.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.sip.SipManager2;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import unique.packagename.messages.Chats;

/** F8: the history sync (/ch.ashx getList) and its meeting with the SIP copy of a message. */
@RunWith(RobolectricTestRunner.class)
public class EventsSyncServiceTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void historyMessageIsStoredOnceThoughItsSipCopyArrivesToo() {
    Chats.signInAndRegister(provider);
    provider.server.addMessage("bob", Chats.LOGIN, "~[ID:k7q2]hi alice");

    EventsSyncService.start(RuntimeEnvironment.getApplication());
    Chats.waitUntil(() -> Chats.row("conf_id=?", "k7q2", "_id") != null);
    // The expected columns are the sender, the text without the id prefix, direction 1 and new 1.
    assertArrayEquals(new String[] {"bob", "hi alice", "1", "1"},
        Chats.row("conf_id=?", "k7q2", "number", "data1", "direction", "new"));

    new SipManager2.SipListener().onMessage("\"Bob\" <sip:bob@127.0.0.1>", "t1", "~[ID:k7q2]hi alice", "1");
    assertEquals(1, Chats.count("conf_id=?", "k7q2"));
  }
}
