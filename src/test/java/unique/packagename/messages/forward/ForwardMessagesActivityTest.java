/*
 * Checks that a message forwarded from bob's chat is sent to carol when her thread is picked in
 * the forward screen. Two incoming messages create two threads. The forward action on the last row
 * of bob's chat gives the intent that opens the picker, whose first source fragment lists the
 * recent threads. After the pick and the share button, a new outgoing row for carol must hold the
 * forwarded text and then reach state 1.
 */
package unique.packagename.messages.forward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import app.events.ui.MsgThreadsFragment;
import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.SipUri;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import unique.packagename.messages.Chats;
import unique.packagename.messages.MessagesFragmentActivity;

/** F4: a message forwarded from a chat goes to the thread picked among the recent ones. */
@RunWith(RobolectricTestRunner.class)
public class ForwardMessagesActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void forwardedMessageIsSentToThePickedThread() {
    Chats.signInAndRegister(provider);
    // carol is added on the server before her message, so her message can create the second
    // thread.
    provider.server.addUser("carol", "secret", "48500100400");
    provider.server.addMessage("bob", Chats.LOGIN, "~[ID:f1w2]the code is 4711");
    provider.server.addMessage("carol", Chats.LOGIN, "~[ID:f3w4]hi");
    Chats.firstSync();

    MessagesFragmentActivity chat = Chats.open(MessagesFragmentActivity.class, MessagesFragmentActivity.createIntent(
        RuntimeEnvironment.getApplication(), new SipUri("bob", false), null));
    ListView messages = chat.findViewById(android.R.id.list);
    Chats.act(messages, messages.getAdapter().getCount() - 1, 256);
    Intent forward = shadowOf(chat).getNextStartedActivity();

    ForwardMessagesActivity picker = Chats.open(ForwardMessagesActivity.class, forward);
    MsgThreadsFragment recent = (MsgThreadsFragment) picker.sources.get(0);
    ListView threads = recent.getListView();
    // One thread per sender added above: bob and carol.
    Chats.waitUntil(() -> threads.getAdapter().getCount() == 2);
    // The row is found by its text, so the order of the recent threads does not matter.
    int carol = Chats.rowOf(threads, "carol");
    shadowOf(threads).performItemClick(carol);
    picker.findViewById(R.id.share_fab).performClick();

    Chats.waitUntil(() -> Chats.row("number=? AND direction=0", "carol", "data1") != null);
    // data1 holds the forwarded text, and conf_id is the id the state wait below follows.
    String[] sent = Chats.row("number=? AND direction=0", "carol", "data1", "conf_id");
    assertEquals("the code is 4711", sent[0]);
    Chats.servicesRunning();
    Chats.waitUntil(() -> "1".equals(Chats.row("conf_id=?", sent[1], "state")[0]));
  }
}
