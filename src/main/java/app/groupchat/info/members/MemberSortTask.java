/*
 * Builds the member list that a group chat adapter displays. Members marked DELETED or LEFT are
 * dropped, the rest are contact-resolved and sorted by name, and the current user is appended
 * last. The result goes to the adapter's membersHandler as message 0, so the adapter receives the
 * list through that handler rather than through a direct assignment here.
 */
package app.groupchat.info.members;

import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.account2.SettingsManagerImpl;

import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.messages.groupchat.widget.GroupChatMembersAdapter;

public class MemberSortTask implements Runnable {
    public final GroupChatMembersAdapter adapter;

    public MemberSortTask(GroupChatMembersAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // Sized to the full member count as an upper bound.
        List<GroupChatMemberData> activeMembers = new ArrayList<>(adapter.members.size());
        String username = SettingsManagerImpl.getInstance().getUserName();
        GroupChatMemberData me = null;

        for (GroupChatMemberData groupChatMemberData : adapter.members) {
            // The user check runs before the status filter, so the current user is kept even when
            // DELETED or LEFT; if several entries match the username, only the last one is kept.
            if (groupChatMemberData.getMemberId().equals(username)) {
                me = groupChatMemberData;
                continue;
            }
            if (groupChatMemberData.getStatus() == GroupChatMemberData.Status.DELETED ||
                    groupChatMemberData.getStatus() == GroupChatMemberData.Status.LEFT) {
                continue;
            }
            // Resolved before sorting; the comparator reads getDisplayName.
            groupChatMemberData.resolveContact();
            activeMembers.add(groupChatMemberData);
        }

        Collections.sort(activeMembers, new MemberNameComparator(adapter));
        // the current user is always listed last
        if (me != null) {
            me.resolveContact();
            activeMembers.add(me);
        }

        // Sent with what set to 0 and the sorted list as obj.
        Message message = adapter.membersHandler.obtainMessage(0, activeMembers);
        adapter.membersHandler.sendMessage(message);
    }
}
