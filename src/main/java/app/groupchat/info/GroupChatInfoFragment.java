/*
 * Shows and edits a group chat's info screen: subject, creation date and creator, avatar, member
 * list, and the add-member and leave controls. The thread comes from the "gcdata" argument in
 * onCreateView, or later from bindGroupChat. bindGroupChat derives the user's role from the
 * members, hands the members to the adapter, sorts them on a background thread, and hides the
 * members section when the user's own status places them outside the group. The stored role drives
 * the add-member icon, the subject hint and the options offered for a member. Adding, leaving,
 * kicking and admin changes are forwarded to the hosting activity through GroupChatInfoListener.
 */
package app.groupchat.info;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloudphone.xwebphone.R;
import com.google.android.material.appbar.AppBarLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragmentActivity;
import app.base.TrackedFragment;
import app.account2.SettingsManagerImpl;
import app.avatar.dialog.PhotoChangeDialogFragment;
import app.contacts.invite.ContactIntentBuilder;
import app.events.ui.ExtraContentFragment;
import app.groupchat.info.members.MemberSortTask;
import unique.packagename.widget.PolicyOptionsChatFragment;
import app.util3.DateTimeUtils;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.messages.groupchat.GroupChatInfoActivity;
import unique.packagename.messages.groupchat.widget.GroupChatMembersAdapter;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.ActionBarView;
import unique.packagename.widget.CollapseActionBarView;
import app.logging.AppLogger;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

public class GroupChatInfoFragment extends TrackedFragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * True once the collapse header has been made visible and false once the toolbar header has.
     * onOffsetChanged flips it on every swap, so each swap happens once per threshold crossing.
     */
    public boolean headerCollapsed = false;
    public RelativeLayout membersLayout;
    public LinearLayout leaveButtonContainer;
    public RecyclerView membersList;
    public GroupChatMembersAdapter membersAdapter;
    public TextView subjectView;
    public TextView notParticipantText;
    public TextView participantsText;
    public GroupChatThreadData groupThread;
    public String creatorName;
    public TextView dateView;
    public GroupChatInfoListener listener;
    public ImageView addMemberIcon;
    public ImageView avatarImage;
    public ActionBarView toolbarHeaderView;
    public CollapseActionBarView collapseHeaderView;
    /**
     * Stays -1 until checkAdminStatus runs, then holds 1 for admin or 0 otherwise; only 1 counts
     * in isAdmin.
     */
    public int memberRole = -1;
    /**
     * Set by the member options listener when it starts the add-to-contacts activity;
     * onActivityResult ignores every result while this is null.
     */
    public ContactIntentBuilder pendingResultHandler;
    /**
     * Kept on the fragment instance, so the null check in onCreateView stops a second replace when
     * the view is created again.
     */
    public PolicyOptionsChatFragment policyFragment;
    /**
     * Non-null only while a receiver is registered; the receiver clears it after a successful
     * sync, otherwise onDestroy unregisters it.
     */
    public BroadcastReceiver contactsSyncReceiver;

    @Override
    public String getTitle(Context context) {
        return "";
    }

    public int getLayoutId() {
        return R.layout.group_chat_drawer_for_info_group;
    }

    /**
     * Finds the logged-in user name among the members and takes isAudio() on that entry as the
     * admin flag. The result is role 1 on a match with the flag set. It is 0 otherwise, including
     * when the user is absent, the flag is off, or the list is empty.
     */
    public void checkAdminStatus(GroupChatThreadData thread) {
        for (GroupChatMemberData data : thread.getMembers()) {
            if (data.getMemberId().equals(SettingsManagerImpl.getInstance().getUserName()) && data.isAudio()) {
                setMemberRole(1);
                return;
            }
        }

        setMemberRole(0);
    }

    /**
     * toolbarHeaderView is null in layouts without that header, so only the main avatar image is
     * loaded there.
     */
    public void loadAvatar() {
        AppImageLoader.getInstance().displayImage(groupThread.getAvatarPath(), this.avatarImage, AppImageLoader.groupAvatarOptions);
        if (toolbarHeaderView != null) {
            String avatarPath = groupThread.getAvatarPath();
            AppImageLoader.getInstance().displayAvatar(avatarPath, toolbarHeaderView.avatar, "", true);
        }
    }

    /**
     * Bridges adapter callbacks into the fragment: count changes rewrite the participants text and
     * member taps open the options dialog.
     */
    public GroupChatMembersAdapter.OnMembersChangedListener createMemberListener() {
        return new GroupChatMembersAdapter.OnMembersChangedListener() {
            @Override
            public void onCountChanged(int count) {
                updateParticipantCount(count);
            }

            @Override
            public void onMemberAction(GroupChatMemberData member) {
                GroupChatInfoFragment.this.onMemberAction(member);
            }
        };
    }

    public boolean isAdmin() {
        return memberRole == 1;
    }

    /**
     * The thread is stored before the isAdded check, so a call made while detached still keeps the
     * data; onCreateView rebinds whenever groupThread is set.
     */
    public void bindGroupChat(GroupChatThreadData groupChatThreadData) {
        this.groupThread = groupChatThreadData;
        if (!isAdded()) {
            return;
        }

        checkAdminStatus(groupChatThreadData);

        // The adapter receives the members list as is, and MemberSortTask sorts it on a new thread
        // so the sort stays off the UI thread.
        GroupChatMembersAdapter adapter = this.membersAdapter;
        adapter.members = groupChatThreadData.getMembers();
        groupChatThreadData.getGroupOwner();
        new Thread(new MemberSortTask(adapter)).start();
        setSubject(groupChatThreadData.name);
        // The creator is found by owner id in membersMap; if the owner is not a member,
        // creatorName becomes empty and the created-by text carries no name.
        GroupChatMemberData chatMemberData = groupChatThreadData.membersMap.get(groupChatThreadData.getGroupOwner());
        if (chatMemberData != null) {
            chatMemberData.resolveContact();
            this.creatorName = chatMemberData.getDisplayName();
        } else {
            this.creatorName = "";
        }

        // Runs after creatorName is set, because showCreationDate formats the name into its text.
        // A stored value with T between date and time has the T replaced by a space before
        // parsing. A parse failure is only logged and leaves the date text unchanged.
        String date = groupChatThreadData.data.get("th_data2");
        if (!TextUtils.isEmpty(date)) {
            try {
                showCreationDate(DateTimeUtils.formatDateTime(getContext(), DateTimeUtils.parseAnyDate(date.replace("T", " "))));
            } catch (ParseException e) {
                String error = "Error with preparing group chat date:" + e.getMessage();
                AppLogger.log.error(error);
            }
        }

        if (groupChatThreadData.getOwnStatus() != null) {
            // the third and fourth own statuses mean the user is no longer in the group
            int ordinal = groupChatThreadData.getOwnStatus().ordinal();
            // hideMembersSection also resets the role to 0, overriding the admin result found
            // earlier in this method.
            if (ordinal == 2 || ordinal == 3) {
                hideMembersSection();
            }
        }
    }

    /**
     * Nests two format strings: the date is first formatted into gc_settings_date, then that
     * result and creatorName go into gc_created_by. The same text is mirrored to both header
     * subtitles when the toolbar header exists.
     */
    public final void showCreationDate(String date) {
        String settingsDate = String.format(getContext().getString(R.string.gc_settings_date), date);
        String createdBy = String.format(getContext().getString(R.string.gc_created_by), settingsDate, creatorName);
        dateView.setText(createdBy);
        if (toolbarHeaderView != null) {
            toolbarHeaderView.subtitle.setText(createdBy);
            collapseHeaderView.subtitle.setText(createdBy);
        }
    }

    /**
     * Tapping your own entry does nothing. For anyone else, an option list built from the current
     * admin flag and thread status opens in a dialog, and GroupChatMemberOptionsListener acts on
     * the chosen row.
     */
    protected void onMemberAction(final GroupChatMemberData member) {
        if (!member.getMemberId().equals(SettingsManagerImpl.getInstance().getUserName())) {
            final GroupChatMemberOptionsAdapter options = new GroupChatMemberOptionsAdapter(groupThread, isAdmin(), member);

            final AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
            final DialogInterface.OnClickListener listener = new GroupChatMemberOptionsListener(this, options, member);

            ab.setAdapter(options, listener);
            ab.show();
        }
    }

    /**
     * Besides storing the role, this always makes the subject view visible and clickable for
     * editing, for admins and non-admins alike, and then refreshes the add-member icon.
     */
    public void setMemberRole(int role) {
        memberRole = role;

        subjectView.setVisibility(View.VISIBLE);
        subjectView.setOnClickListener(new SubjectEditClickListener(this));
        updateAddMemberVisibility();
    }

    /**
     * Acts only after a member option has set pendingResultHandler. Request code 11 with RESULT_OK
     * is the add-to-contacts result, and a sync receiver is registered before the builder handles
     * it, so the members are rebound once contacts sync reports ok.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingResultHandler != null) {
            if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
                contactsSyncReceiver = new ContactsSyncReceiver(this);
                getActivity().registerReceiver(contactsSyncReceiver, new IntentFilter("com.cloudphone.xwebphone.CONTACTS_SYNC"));
            }

            pendingResultHandler.handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * The host activity must implement GroupChatInfoListener; otherwise attaching fails with a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            listener = ((GroupChatInfoListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IGroupChatInfoListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // When arguments exist, the "gcdata" parcel replaces groupThread; without arguments, a
        // thread stored earlier by bindGroupChat is kept.
        if (getArguments() != null) {
            groupThread = getArguments().getParcelable("gcdata");
        }

        View rootView = inflater.inflate(getLayoutId(), container, false);

        // A one-column vertical grid, which lays its rows out like a plain vertical list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this.getActivity(), 1);
        ((GridLayoutManager) mLayoutManager).setOrientation(GridLayoutManager.VERTICAL);
        membersList = rootView.findViewById(R.id.gc_drawer_list);
        membersList.setLayoutManager(mLayoutManager);
        membersList.setHasFixedSize(false);
        getActivity().registerForContextMenu(membersList);

        addMemberIcon = (ImageView) rootView.findViewById(R.id.gc_add_member_icon);
        leaveButtonContainer = (LinearLayout) rootView.findViewById(R.id.gc_leave_btn_container);
        membersLayout = (RelativeLayout) rootView.findViewById(R.id.gc_members_layout);
        participantsText = (TextView) rootView.findViewById(R.id.gc_participants_text);

        notParticipantText = (TextView) rootView.findViewById(R.id.gc_not_participant);

        collapseHeaderView = rootView.findViewById(R.id.float_header_view);
        toolbarHeaderView = rootView.findViewById(R.id.toolbar_header_view);
        if (toolbarHeaderView != null) {
            View backIc = toolbarHeaderView.findViewById(R.id.back_ic);
            backIc.setVisibility(View.GONE);
        }
        // Inside GroupChatInfoActivity the subject and date are the collapsing header's title and
        // subtitle; other hosts use standalone views from the layout.
        if (getActivity() instanceof GroupChatInfoActivity) {
            subjectView = collapseHeaderView.getTittleView();
            dateView = collapseHeaderView.getSubTittleView();
        } else {
            subjectView = (TextView) rootView.findViewById(R.id.gc_subject_edit);
            dateView = (TextView) rootView.findViewById(R.id.gc_group_date);
        }

        avatarImage = (ImageView) rootView.findViewById(R.id.avatar_image);
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create an instance of the dialog fragment and show it
                PhotoChangeDialogFragment.newInstance(true).show(getActivity().getSupportFragmentManager(), "photoChange");
            }
        });

        loadAvatar();


        // Add and leave clicks only reach the host activity through the listener captured in
        // onAttach.
        addMemberIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddMemberClicked();
                }
            }

        });

        leaveButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeaveClicked();
                }

            }
        });

        // The adapter must exist before bindGroupChat, which writes the member list into it, and
        // all views must already be looked up.
        setupMembersAdapter();

        if (groupThread != null) {
            bindGroupChat(groupThread);
        }

        setupToolbar(rootView);

        // Added only for GroupChatInfoActivity hosts and only once per fragment instance; it
        // receives the thread number as both login and number, plus the thread itself.
        if (policyFragment == null && getActivity() instanceof GroupChatInfoActivity) {
            ThreadData thread = this.groupThread;
            PolicyOptionsChatFragment fragment = new PolicyOptionsChatFragment();
            Bundle args = new Bundle();
            args.putString("login", thread.number);
            args.putString("number", thread.number);
            args.putParcelable("groupchat", thread);
            fragment.setArguments(args);
            policyFragment = fragment;
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_policy_fragment, policyFragment, null);
            transaction.commit();
        }

        return rootView;
    }

    /**
     * Unregisters a receiver that is still waiting for a sync; after a successful sync the
     * receiver has already cleared the field, so nothing happens here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contactsSyncReceiver != null) {
            getActivity().unregisterReceiver(contactsSyncReceiver);
        }
    }


    /**
     * The percentage is how far the app bar has scrolled. For example, offset -180 with range 200
     * gives 0.9, which shows the toolbar header and hides the collapse header; dropping below 0.9
     * swaps them back. With a zero scroll range, offset 0 gives NaN and neither branch runs.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(i) / (float) totalScrollRange;
        if (percentage >= 0.9f && headerCollapsed) {
            toolbarHeaderView.setVisibility(View.VISIBLE);
            collapseHeaderView.setVisibility(View.GONE);
            headerCollapsed = !headerCollapsed;

        } else if (percentage < 0.9 && !headerCollapsed) {
            toolbarHeaderView.setVisibility(View.GONE);
            collapseHeaderView.setVisibility(View.VISIBLE);
            headerCollapsed = !headerCollapsed;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The count is passed as a string into gc_settings_participants; the adapter's count callback
     * calls this.
     */
    public void updateParticipantCount(int size) {
        String string = this.getContext().getString(R.string.gc_settings_participants);
        String s = String.format(string, String.valueOf(size));
        participantsText.setText(s);
    }

    /**
     * Also writes the subject into groupThread.name, so a thread must already be bound. An empty
     * subject clears the text and shows a role-based hint: admins are prompted to set one, and
     * others are told there is none.
     */
    public void setSubject(String theSubject) {
        groupThread.name = theSubject;
        if (TextUtils.isEmpty(theSubject)) {
            subjectView.setHint(isAdmin() ? R.string.gc_settings_setup_subject : R.string.gc_settings_no_subject);
            subjectView.setText("");
            if (toolbarHeaderView != null) {
                collapseHeaderView.title.setText("");
                toolbarHeaderView.title.setText("");
            }
        } else {
            subjectView.setText(theSubject);
            if (toolbarHeaderView != null) {
                collapseHeaderView.title.setText(theSubject);
                toolbarHeaderView.title.setText(theSubject);
            }
        }
    }

    public void setupMembersAdapter() {
        this.membersAdapter = new GroupChatMembersAdapter(getActivity(), GroupChatMembersAdapter.TypeMode.INFO_MODE);
        membersAdapter.listener = createMemberListener();
        membersList.setAdapter(this.membersAdapter);
    }

    /**
     * Used when the user is no longer in the group. It hides the leave and members areas, shows
     * the not-participant note, drops the role to 0 and removes the avatar and subject click
     * actions.
     */
    public void hideMembersSection() {
        leaveButtonContainer.setVisibility(View.GONE);
        membersLayout.setVisibility(View.GONE);
        notParticipantText.setVisibility(View.VISIBLE);
        setMemberRole(0);
        avatarImage.setOnClickListener(null);
        // Must come after setMemberRole(0), because that call attaches the subject edit listener
        // again.
        subjectView.setOnClickListener(null);
    }

    /**
     * Only BaseFragmentActivity hosts get the layout toolbar as their action bar with an up
     * button; every host gets the offset listener that swaps the headers.
     */
    public void setupToolbar(View rootView) {
        if (getActivity() instanceof BaseFragmentActivity) {
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            ((BaseFragmentActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((BaseFragmentActivity) getActivity()).getSupportActionBar();

            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        AppBarLayout appBar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(this);
    }


    /**
     * INVISIBLE rather than GONE keeps the icon's space in the layout for non-admins.
     */
    public void updateAddMemberVisibility() {
        if (isAdmin()) {
            addMemberIcon.setVisibility(View.VISIBLE);
        } else {
            addMemberIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Callbacks the host activity carries out for the fragment: subject changes, adding, kicking
     * and leaving members, and granting or removing admin.
     */
    public interface GroupChatInfoListener {
        void onSubjectChanged(String subject);

        void onAddMemberClicked();

        void onKickMember(GroupChatMemberData member);

        void onLeaveClicked();

        void onRemoveAdmin(GroupChatMemberData img);

        void onMakeAdmin(GroupChatMemberData img);
    }

    /**
     * Builds one member's option list once, as string resource ids. The ids serve both as the item
     * values GroupChatMemberOptionsListener switches on and as the format strings for each row's
     * text.
     */
    public static class GroupChatMemberOptionsAdapter extends BaseAdapter {

        public final GroupChatThreadData thread;
        public GroupChatMemberData member;
        /**
         * List order is display order, so a row position maps straight to an option id.
         */
        public List<Integer> optionIds = new ArrayList<>();

        public GroupChatMemberOptionsAdapter(GroupChatThreadData thread, boolean isAdmin, GroupChatMemberData member) {
            this.thread = thread;
            this.member = member;
            boolean own = member.getMemberId().equals(ExtraContentFragment.getOwnLogin());

            // Full options need the user to be JOINED and the member not to be the user. For
            // example, a non-admin tapping a saved contact gets view profile, message and call. An
            // admin also gets make or remove admin, plus kick unless the member is the
            // registration username.
            if (!own && thread.getOwnStatus() == GroupChatMemberData.Status.JOINED) {
                // A remoteStatus of exactly 100 puts the cancel option at the top.
                if (member.remoteStatus == 100) {
                    optionIds.add(R.string.gc_call_cancel);
                }
                if (member.contact == null) {
                    optionIds.add(R.string.gc_add_to_contacts);
                } else {
                    optionIds.add(R.string.gc_view_profile);
                }

                optionIds.add(R.string.gc_message);
                optionIds.add(R.string.gc_call);

                if (isAdmin) {
                    optionIds.add(member.isAudio() ? R.string.gc_remove_admin : R.string.gc_make_admin);
                    if (!member.getMemberId().equals(SettingsManagerImpl.getInstance().getRegistrationUsername())) {
                        optionIds.add(R.string.gc_kick);
                    }
                }
            } else {
                // Outside the joined case, your own entry only offers your profile, and other
                // members get contact, message and call but no admin actions.
                if (member.getMemberId().equals(ExtraContentFragment.getOwnLogin())) {
                    optionIds.add(R.string.gc_view_profile);
                } else {
                    if (member.contact == null) {
                        optionIds.add(R.string.gc_add_to_contacts);
                    } else {
                        optionIds.add(R.string.gc_view_profile);
                    }
                    optionIds.add(R.string.gc_message);
                    optionIds.add(R.string.gc_call);
                }
            }

        }

        @Override
        public int getCount() {
            return optionIds.size();
        }

        @Override
        public Object getItem(int i) {
            return optionIds.get(i);
        }

        /**
         * Ids are not used; clicks are resolved by position through getItem.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A passed-in view is reused; a new row is inflated only when none is given.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.gc_member_options_list_row, null);
            }

            TextView textView = (TextView) view.findViewById(R.id.gc_member_option_item);

            int optionId = optionIds.get(i);
            // The kick row is drawn red and every other row black.
            if (optionId == R.string.gc_kick) {
                AppLogger.log.debug("GC OPTION set color red");
                textView.setTextColor(viewGroup.getContext().getResources().getColor(R.color.vippie_red));
            } else {
                textView.setTextColor(viewGroup.getContext().getResources().getColor(R.color.vippie_black));
            }

            // Each option string is formatted with the contact's name for saved contacts,
            // otherwise with the member display name; strings without a placeholder ignore the
            // argument.
            if (member.contact != null) {
                textView.setText(viewGroup.getContext().getString(optionId, member.contact.name));
            } else {
                textView.setText(viewGroup.getContext().getString(optionId, member.getDisplayName()));
            }
            return view;
        }
    }
}
