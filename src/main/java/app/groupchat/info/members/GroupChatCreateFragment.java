/*
 * Turns the group chat info screen into a group creation screen. The member role is fixed instead
 * of being read from the thread. The leave controls, date and add-member icon are hidden, and a
 * create button hands the thread being built to the hosting activity. The member adapter runs in
 * CREATE_MODE, and its MemberListener sends count changes back through updateParticipantCount.
 */
package app.groupchat.info.members;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.TitleProvider;
import app.groupchat.info.GroupChatInfoFragment;

import com.cloudphone.xwebphone.R;

import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.messages.groupchat.widget.GroupChatMembersAdapter;

public class GroupChatCreateFragment extends GroupChatInfoFragment implements TitleProvider {
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.gc_create_title);
    }

    @Override
    public void checkAdminStatus(GroupChatThreadData groupThreadData) {
        // The thread data is not consulted; every thread shown here gets role 1.
        setMemberRole(1);
    }

    @Override
    public GroupChatMembersAdapter.OnMembersChangedListener createMemberListener() {
        return new MemberListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        View createBtn = view.findViewById(R.id.gc_action_btn_create_group);
        // The create button is made visible only on this screen.
        createBtn.setVisibility(View.VISIBLE);

        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                // If the hosting activity does not implement OnCreateGroupListener, the tap does
                // nothing.
                if(activity instanceof OnCreateGroupListener) {
                    ((OnCreateGroupListener) activity).onCreateGroup(groupThread);
                }
            }
        });

        // GONE removes the leave controls from the layout, while INVISIBLE hides the date but
        // keeps its space.
        leaveButtonContainer.setVisibility(View.GONE);
        dateView.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void setupToolbar(View view) {
    }

    @Override
    public void setupMembersAdapter() {
        Activity activity = (Activity) getContext();
        // The listener is set directly on the adapter rather than through createMemberListener,
        // but both give a new MemberListener bound to this fragment.
        GroupChatMembersAdapter adapter = new GroupChatMembersAdapter(activity, GroupChatMembersAdapter.TypeMode.CREATE_MODE);
        membersAdapter = adapter;
        adapter.listener = new MemberListener(this);
        membersList.setAdapter(adapter);
    }

    @Override
    public void updateAddMemberVisibility() {
        // INVISIBLE keeps the icon's space, so the surrounding layout does not shift.
        addMemberIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.group_chat_drawer_for_create_group;
    }

    /**
     * Implemented by the hosting activity to receive the thread when the create button is tapped.
     */
    public interface OnCreateGroupListener {
        void onCreateGroup(GroupChatThreadData threadData);
    }
}
