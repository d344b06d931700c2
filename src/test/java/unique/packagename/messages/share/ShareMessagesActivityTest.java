/*
 * Checks that content shared into the app with ACTION_SEND is sent to a thread picked in the share
 * screen. Each test creates one thread from an incoming message from bob and a first sync, then
 * opens the share screen with the intent. It clicks row 0 of the first source's thread list and
 * the share button, then reads the outgoing row for bob. The first test shares plain text in
 * EXTRA_TEXT; the second shares a vCard file through EXTRA_STREAM and checks that its line breaks
 * survive.
 */
package unique.packagename.messages.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import app.events.ui.MsgThreadsFragment;
import com.cloudphone.xwebphone.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import provider.LocalProvider;
import unique.packagename.messages.Chats;
import unique.packagename.tabs.TabsFragmentActivity;

/** F4: text another app shares into this one becomes a message to the picked thread. */
@RunWith(RobolectricTestRunner.class)
public class ShareMessagesActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void sharedTextIsSentToThePickedThread() {
    Chats.signInAndRegister(provider);
    provider.server.addMessage("bob", Chats.LOGIN, "~[ID:h7j8]send me the list");
    Chats.firstSync();

    ShareMessagesActivity picker = Chats.open(ShareMessagesActivity.class,
        new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "milk, eggs, bread"));
    ListView threads = ((MsgThreadsFragment) picker.sources.get(0)).getListView();
    // There is only one thread, so row 0 is bob's.
    Chats.waitUntil(() -> threads.getAdapter().getCount() == 1);
    shadowOf(threads).performItemClick(0);
    picker.findViewById(R.id.share_fab).performClick();

    // After the share, the screen goes on to the tabs screen.
    assertEquals(TabsFragmentActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    Chats.waitUntil(() -> Chats.row("number=? AND direction=0", "bob", "data1") != null);
    assertEquals("milk, eggs, bread", Chats.row("number=? AND direction=0", "bob", "data1")[0]);
  }

  @Test
  public void sharedContactCardKeepsItsLines() throws Exception {
    Chats.signInAndRegister(provider);
    provider.server.addMessage("bob", Chats.LOGIN, "~[ID:h7j9]whose number is it?");
    Chats.firstSync();
    File card = Files.createTempFile("carol", ".vcf").toFile();
    // Lines end in \r\n, the vCard line ending; the check below expects two of them to be kept
    // inside the stored text.
    Files.write(card.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Carol\r\nTEL:+48500100200\r\nEND:VCARD\r\n".getBytes());

    ShareMessagesActivity picker = Chats.open(ShareMessagesActivity.class,
        new Intent(Intent.ACTION_SEND).setType("text/x-vcard").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(card)));
    ListView threads = ((MsgThreadsFragment) picker.sources.get(0)).getListView();
    Chats.waitUntil(() -> threads.getAdapter().getCount() == 1);
    shadowOf(threads).performItemClick(0);
    picker.findViewById(R.id.share_fab).performClick();

    Chats.waitUntil(() -> Chats.row("number=? AND direction=0", "bob", "data1") != null);
    assertTrue(Chats.row("number=? AND direction=0", "bob", "data1")[0].contains("VERSION:3.0\r\nFN:Carol\r\n"));
  }
}
