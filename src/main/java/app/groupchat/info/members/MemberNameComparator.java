/*
 * Orders group chat members by display name, ignoring case.
 */
package app.groupchat.info.members;

import java.util.Comparator;

import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.messages.groupchat.widget.GroupChatMembersAdapter;

public class MemberNameComparator implements Comparator {
    /**
     * The adapter argument is not kept; the order depends only on the two members compared.
     */
    public MemberNameComparator(GroupChatMembersAdapter adapter) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be GroupChatMemberData, or a ClassCastException is thrown.
        GroupChatMemberData member1 = (GroupChatMemberData) o1;
        GroupChatMemberData member2 = (GroupChatMemberData) o2;

        String name1 = member1.getDisplayName();
        String name2 = member2.getDisplayName();
        // For example, "anna" against "Bob" gives a negative result, so anna sorts first.
        return name1.compareToIgnoreCase(name2);
    }
}
