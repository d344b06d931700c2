/*
 * Exercises the conversation screen opened for bob: sending text, showing the peer's typing state,
 * the emoticon picker, the actions on one message, and a start without an address. Tests set up
 * state through the rule's LocalProvider and the Chats helpers, open the screen with
 * openChatWithBob, act on its views, then check local rows read through Chats.row or the server
 * history. The message-action test runs the actions with ids 8, 16, 256, 512 and 4 on the same
 * message in turn, so each step relies on the ones before it.
 */
package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.SipUri;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import unique.packagename.sip.SipMessagesManager;
import unique.packagename.messages.forward.ForwardMessagesActivity;

/** F2: the conversation screen. */
@RunWith(RobolectricTestRunner.class)
public class MessagesFragmentActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  /**
   * Builds the screen's intent for bob's SipUri with a null third argument and opens it through
   * Chats.open; every test except the last starts here.
   */
  private static MessagesFragmentActivity openChatWithBob() {
    return Chats.open(MessagesFragmentActivity.class, MessagesFragmentActivity.createIntent(
        RuntimeEnvironment.getApplication(), new SipUri("bob", false), null));
  }

  @Test
  public void typedTextIsStoredAndSentAsSipMessage() {
    Chats.signInAndRegister(provider);
    MessagesFragmentActivity activity = openChatWithBob();
    ((EditText) activity.findViewById(R.id.edt_message_content)).setText("hello bob");
    activity.findViewById(R.id.btn_message_send).performClick();

    // Columns come back in the order asked: row[0] is data1, row[1] is direction and row[2] is
    // conf_id, which the state wait below uses to find the same message.
    String[] row = Chats.row("number=? AND type=3", "bob", "data1", "direction", "conf_id");
    assertEquals("hello bob", row[0]);
    // Direction 0 marks the outgoing message; the forward and share tests query that same value
    // for text the user sent.
    assertEquals("0", row[1]);
    // sent as a SIP MESSAGE, which the server took: the message shows as sent
    Chats.waitUntil(() -> "1".equals(Chats.row("conf_id=?", row[2], "state")[0]));
  }

  @Test
  public void peerTypingShowsInTheHeader() {
    Chats.signInAndRegister(provider);
    MessagesFragmentActivity activity = openChatWithBob();
    // the system delivers the engine's broadcast of a received INFO to the receiver the manifest names
    activity.registerReceiver(new SipMessagesManager.MessagesReceiver(), new IntentFilter("com.cloudphone.xwebphone.SIP_INFO_MSG"));
    Intent info = new Intent("com.cloudphone.xwebphone.SIP_INFO_MSG")
        .putExtra("EXTRA_URI", "\"bob\" <sip:bob@127.0.0.1>")
        .putExtra("EXTRA_SIP_INFO_BODY", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><typing_state>start</typing_state></info>");
    activity.sendBroadcast(info);
    // Only the header's typingCount view is checked; the typing_state value start in the INFO body
    // is what must make it visible.
    Chats.waitUntil(() -> activity.actionBarView.typingCount.getVisibility() == View.VISIBLE);
  }

  @Test
  public void emoticonButtonOpensTheEmoticonPicker() {
    Chats.signIn(provider);
    MessagesFragmentActivity activity = openChatWithBob();
    activity.findViewById(R.id.btn_messages_pico_candy).performClick();
    // Visibility is read right after the click with no wait, so the picker must be shown during
    // the click itself.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.emot_icons_picker).getVisibility());
  }

  /** Picks the list's last message (row 0 is its date) and taps the action bar item of that id. */
  private static void act(ListView list, int itemId) {
    // getCount() - 1 is the last row; with one message the list holds two rows, so this picks
    // index 1.
    Chats.act(list, list.getAdapter().getCount() - 1, itemId);
  }

  private Map<String, Object> bobsMessage() {
    // Index 0 of the server history for Chats.LOGIN is the single message the test added, so field
    // checks on it follow that message on the server.
    return provider.server.history(Chats.LOGIN).get(0);
  }

  @Test
  public void messageIsCopiedStarredForwardedAndDeleted() {
    Chats.signInAndRegister(provider);
    // The ~[ID:p0s7] prefix gives the message the id p0s7, which the reply and delete checks below
    // search for.
    provider.server.addMessage("bob", Chats.LOGIN, "~[ID:p0s7]lunch at noon?");
    Chats.firstSync();
    MessagesFragmentActivity activity = openChatWithBob();
    ListView list = activity.findViewById(android.R.id.list);
    // Two rows: the date row and the one message, as act expects.
    assertEquals(2, list.getAdapter().getCount());

    act(list, 8);
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    // Action 8 copies: the clipboard's first item must then contain the message text.
    assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("lunch at noon?"));

    act(list, 16);
    // Action 16 is checked on the server side, where the message's fs field must become 1.
    Chats.waitUntil(() -> Integer.valueOf(1).equals(bobsMessage().get("fs")));

    act(list, 256);
    // Action 256 only has its started intent checked; the forward screen itself is not opened.
    assertEquals(ForwardMessagesActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    act(list, 512);
    // Action 512 shows the reply component; the text sent next must store the replied message's id
    // p0s7 in its data_replay column.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.replay_component).getVisibility());
    ((EditText) activity.findViewById(R.id.edt_message_content)).setText("yes, at noon");
    activity.findViewById(R.id.btn_message_send).performClick();
    assertTrue(Chats.row("data1=?", "yes, at noon", "data_replay")[0].contains("p0s7"));

    // The reply just sent adds rows after the message, so the last row is no longer it; choices
    // are cleared and row 1 is named directly.
    list.clearChoices();
    Chats.act(list, 1, 4);
    Chats.waitUntil(() -> Integer.valueOf(1).equals(bobsMessage().get("fd")));
    // Delete (action 4) is checked on both sides: the server sets fd to 1, and no local row with
    // conf_id p0s7 is left.
    Chats.waitUntil(() -> Chats.count("conf_id=?", "p0s7") == 0);
  }

  @Test
  public void screenOpenedWithoutAnAddressClosesCleanly() {
    // as on a phone, a screen that finishes in onCreate goes straight to onDestroy
    ActivityController<MessagesFragmentActivity> screen = Robolectric.buildActivity(MessagesFragmentActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), MessagesFragmentActivity.class)).create();
    // An intent without an address makes the screen finish during create; the test then only
    // destroys it, which passes as long as nothing throws.
    assertTrue(screen.get().isFinishing());
    screen.destroy();
  }
}
