/*
 * Checks that picking a contact in the new-message screen opens a chat with that contact, and that
 * a first message sent there shows in it. After sign-in, a system contact is added and synced, and
 * Bob's row is clicked in the contacts fragment inside the create screen. The intent that click
 * starts is then opened as the conversation screen, where the send button is clicked and the
 * message list is checked.
 */
package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import app.contacts.list.ContactListFragment;
import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.SipUri;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import provider.SystemContacts;

/** F4: a new message starts from a buddy picked in the contacts list. */
@RunWith(RobolectricTestRunner.class)
public class MessageCreateActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void pickedBuddyOpensTheirChat() {
    SystemContacts book = SystemContacts.install();
    Chats.signIn(provider);
    book.addContact("Bob", false, "+48 500 100 300");
    SystemContacts.sync();

    MessageCreateActivity create = Chats.open(MessageCreateActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), MessageCreateActivity.class).putExtra("type", 0).putExtra("free", true));
    ContactListFragment contacts = (ContactListFragment) create.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    ListView list = contacts.getListView();
    // The contact list only has rows after the sync has been read, so the row lookup waits for at
    // least one item.
    Chats.waitUntil(() -> list.getCount() > 0);
    shadowOf(list).performItemClick(Chats.rowOf(list, "Bob"));

    // The click does not open the chat itself; the started intent is read from the shadow and
    // checked before it is opened by hand below.
    Intent chat = shadowOf(create).getNextStartedActivity();
    assertEquals(MessagesFragmentActivity.class.getName(), chat.getComponent().getClassName());
    // The stored number drops the spaces the contact was saved with: "+48 500 100 300" becomes
    // "+48500100300".
    assertEquals("+48500100300", ((SipUri) chat.getParcelableExtra("EXTRA_URI")).normalizedNumber);

    // the first message to Bob shows in the chat that opened
    MessagesFragmentActivity conversation = Chats.open(MessagesFragmentActivity.class, chat);
    ((EditText) conversation.findViewById(R.id.edt_message_content)).setText("hi Bob");
    conversation.findViewById(R.id.btn_message_send).performClick();
    ListView messages = conversation.findViewById(android.R.id.list);
    // One send must leave two rows; index 1, the second row, is the one whose text holds the sent
    // message.
    Chats.waitUntil(() -> messages.getAdapter().getCount() == 2);
    assertTrue(Chats.texts(messages.getAdapter().getView(1, null, messages)).contains("hi Bob"));
  }
}
