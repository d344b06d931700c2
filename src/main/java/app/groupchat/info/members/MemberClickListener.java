/*
 * Click handler bound to one member row that forwards the tap to the adapter's
 * OnMembersChangedListener as a member action.
 */
package app.groupchat.info.members;

import android.view.View;

import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.messages.groupchat.widget.GroupChatMembersAdapter;

public class MemberClickListener implements View.OnClickListener {
    public final GroupChatMembersAdapter adapter;
    public final GroupChatMemberData member;

    public MemberClickListener(GroupChatMembersAdapter adapter, GroupChatMemberData member) {
        this.adapter = adapter;
        this.member = member;
    }

    @Override
    public void onClick(View view) {
        // The listener is read at click time rather than at construction, so a listener set on the
        // adapter later still gets taps; when it is null, taps are ignored.
        GroupChatMembersAdapter.OnMembersChangedListener listener = adapter.listener;
        if (listener != null) {
            listener.onMemberAction(member);
        }
    }
}
