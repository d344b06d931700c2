package unique.packagename.messages.groupchat;

import events.service.EventSyncManager;
import events.service.NetworkAwareSyncManager;
import java.util.Arrays;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.GroupChatNotificationEventData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.messages.Chats;

/** Shared step of the group chat tests: alice, signed in, owns the group "Trip" with bob. */
public final class Groups {
  private Groups() {}

  /** Signs alice in, starts the event sync as Main does, and has the app create the group; its number. */
  public static String signInWithGroup(LocalProvider provider) {
    Chats.signInAndRegister(provider);
    EventSyncManager.start(RuntimeEnvironment.getApplication());
    NetworkAwareSyncManager.start(RuntimeEnvironment.getApplication());
    EventData create = GroupChatNotificationEventData.createNewGroup("1797000000000", "Trip", Arrays.asList(
        new GroupChatMemberData("alice", "Alice", ""), new GroupChatMemberData("bob", "Bob", "")), "Alice");
    create.save(RuntimeEnvironment.getApplication(), false);
    Chats.waitUntil(() -> Chats.row("subtype=100 AND state=3 AND data2=?", "Trip", "number") != null);
    return Chats.row("subtype=100 AND data2=?", "Trip", "number")[0];
  }
}
