/*
 * Checks that a group chat's badge, opened by group address, shows the group's name and offers two
 * actions, opening the group chat and then the group info screen. The group is stored first
 * through the thread data's sync, so the badge can only get the name from stored data.
 */
package unique.packagename.contacts.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cloudphone.xwebphone.R;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.groupchat.GroupChatInfoActivity;

/** E4: a group chat's badge shows the group's name and opens the chat or its info. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatBadgeFragmentActivityTest {

  @Test
  public void groupBadgeOpensChatAndInfo() {
    // Stored as the group chat sync stores a group.
    GroupChatThreadData group = new GroupChatThreadData("gc1001", "ann", "a", System.currentTimeMillis(), new ConcurrentHashMap<>());
    // The name is set before sync so the stored group carries the name the badge must show.
    group.name = "Trip";
    group.sync(RuntimeEnvironment.getApplication(), false);
    // As the threads list's avatar does.
    Intent badge = new Intent(RuntimeEnvironment.getApplication(), GroupChatBadgeFragmentActivity.class).putExtra("extra_address", "gc1001");

    String[] expected = {GroupChatActivity.class.getName(), GroupChatInfoActivity.class.getName()};
    // Each pass builds a new badge from the same intent and clicks child i, which must start
    // expected[i].
    for (int i = 0; i < expected.length; i++) {
      GroupChatBadgeFragmentActivity shown = Robolectric.buildActivity(GroupChatBadgeFragmentActivity.class, badge).setup().get();
      assertEquals("Trip", ((TextView) shown.findViewById(R.id.details_dialog_name)).getText().toString());
      ((LinearLayout) shown.findViewById(R.id.details_dialog_actions)).getChildAt(i).performClick();
      assertEquals(expected[i], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
  }
}
