/*
 * Checks that text typed and sent in a group chat reaches another member and is stored locally. A
 * group is set up with Groups.signInWithGroup against the rule's LocalProvider, and the group's
 * screen is built for that number. Clicking the send button starts the flow, and two waits check
 * the server history for bob and a local row.
 */
package unique.packagename.messages;

import android.widget.EditText;
import com.cloudphone.xwebphone.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import unique.packagename.messages.groupchat.Groups;

/** F3: writing in a group chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void typedTextReachesTheOtherMembers() {
    String gid = Groups.signInWithGroup(provider);
    GroupChatActivity activity = Robolectric.buildActivity(GroupChatActivity.class,
        GroupChatActivity.createIntent(RuntimeEnvironment.getApplication(), gid)).setup().get();
    ((EditText) activity.findViewById(R.id.edt_message_content)).setText("see you at noon");
    activity.findViewById(R.id.btn_message_send).performClick();

    Chats.waitUntil(() -> provider.server.history("bob").toString().contains("see you at noon"));
    // The local row must hold the typed text in data1 with type 4, subtype 0 and state 1; conf_id
    // is asked for only so that a matching row can be found.
    Chats.waitUntil(() -> Chats.row("type=4 AND subtype=0 AND state=1 AND data1=?", "see you at noon", "conf_id") != null);
  }
}
