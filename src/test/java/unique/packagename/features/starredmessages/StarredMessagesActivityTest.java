/*
 * Checks that the starred list opened for all chats shows only the flagged message, and that a tap
 * opens bob's chat at that message's time. Two messages are put on the server, and one is flagged
 * through the provider's flags endpoint as another phone of the user would do. After the first
 * sync the screen is opened with the "all" extra. The test waits for the adapter, then checks the
 * rows and the intent the tap starts.
 */
package unique.packagename.features.starredmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import com.jalvatra.sip.SipUri;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import unique.packagename.messages.Chats;
import unique.packagename.messages.MessagesFragmentActivity;

/** F6: the starred messages of all chats (as Settings opens them); a tap opens the chat at the message. */
@RunWith(RobolectricTestRunner.class)
public class StarredMessagesActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void listsStarredMessagesAndOpensTheChatAtOne() throws Exception {
    Chats.signInAndRegister(provider);
    provider.server.addMessage("bob", Chats.LOGIN, "~[ID:u1v2]not this one");
    provider.server.addMessage("bob", Chats.LOGIN, "~[ID:u3v4]the wifi password is hunter2");
    // Flags the entry at index 1 of alice's server history; the list below is expected to show
    // "hunter2" and not "not this one".
    Chats.post(Chats.LOGIN, "v2/history/events/flags",
        "{\"s\":{\"ids\":[" + provider.server.history(Chats.LOGIN).get(1).get("id") + "]}}");
    // Waits for the app's first history sync, so the screen queries an events table that already
    // holds the messages.
    Chats.firstSync();

    StarredMessagesActivity starred = Chats.open(StarredMessagesActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), StarredMessagesActivity.class).putExtra("all", true));
    ListView list = starred.findViewById(android.R.id.list);
    // The adapter is set once the query is done, so the wait checks for it being non-null as well
    // as non-empty.
    Chats.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    int row = Chats.rowOf(list, "hunter2");
    // texts joins the texts of the list's current child views, so a -1 index means no shown row
    // holds the unflagged message.
    assertTrue(Chats.texts(list).indexOf("not this one") < 0);

    shadowOf(list).performItemClick(row);
    Intent chat = shadowOf(starred).getNextStartedActivity();
    assertEquals(MessagesFragmentActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals("bob", ((SipUri) chat.getParcelableExtra("EXTRA_URI")).getUser());
    // Expected time is the timestamp column of the last local row with conf_id u3v4; the default
    // -1 makes a missing extra fail.
    assertEquals(Long.parseLong(Chats.row("conf_id=?", "u3v4", "timestamp")[0]),
        chat.getLongExtra("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", -1));
  }
}
