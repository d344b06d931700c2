/*
 * Bridges member adapter events to GroupChatCreateFragment: count changes update the fragment's
 * participant count, and member actions are ignored.
 */
package app.groupchat.info.members;

import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.messages.groupchat.widget.GroupChatMembersAdapter;

public class MemberListener implements GroupChatMembersAdapter.OnMembersChangedListener {
    public final GroupChatCreateFragment fragment;

    public MemberListener(GroupChatCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMemberAction(GroupChatMemberData member) {

    }

    @Override
    public void onCountChanged(int count) {
        fragment.updateParticipantCount(count);
    }
}
