/*
 * Checks that the info screen of a message the signed-in user sent to bob shows both a delivered
 * date and a read date. The message is added on the server. bob's side is played by two posts to
 * ch.ashx, getList and then setRead with the message's id, and only after that does the first sync
 * run. The info action on the last row of the chat gives the intent that opens
 * EventDetailsActivity, whose two date views must fill in.
 */
package unique.packagename.messages.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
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

/** F5: the info screen of a sent message shows when it was delivered and read (/history getMessageInfo). */
@RunWith(RobolectricTestRunner.class)
public class EventDetailsActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void sentMessageShowsItsDeliveryAndReadTimes() throws Exception {
    Chats.signInAndRegister(provider);
    provider.server.addMessage(Chats.LOGIN, "bob", "~[ID:r3d8]dinner?");
    // bob's phone fetches the message and reads it
    Chats.post("bob", "ch.ashx", "cm=getList");
    // The setRead payload names the id of bob's first history entry, which is the message just
    // added.
    Chats.post("bob", "ch.ashx", "cm=setRead&pm={\"id\":[" + provider.server.history("bob").get(0).get("id") + "]}");
    Chats.firstSync();

    MessagesFragmentActivity chat = Chats.open(MessagesFragmentActivity.class, MessagesFragmentActivity.createIntent(
        RuntimeEnvironment.getApplication(), new SipUri("bob", false), null));
    ListView list = chat.findViewById(android.R.id.list);
    // Action 128 starts the info screen, which the assertion on the started intent confirms.
    Chats.act(list, list.getAdapter().getCount() - 1, 128);
    Intent info = shadowOf(chat).getNextStartedActivity();
    assertEquals(EventDetailsActivity.class.getName(), info.getComponent().getClassName());

    EventDetailsActivity details = Chats.open(EventDetailsActivity.class, info);
    TextView delivered = details.findViewById(R.id.messages_info_delivered_date);
    TextView read = details.findViewById(R.id.messages_info_read_date);
    // Only non-empty text is required; the format and values of the dates are not checked.
    Chats.waitUntil(() -> delivered.getText().length() > 0 && read.getText().length() > 0);
  }
}
