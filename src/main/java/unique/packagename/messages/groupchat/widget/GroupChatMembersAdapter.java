/*
 * Shows the members of a group chat in a RecyclerView, with one inflated row for each entry in
 * shownMembers. A new member list arrives as a message with what 0 on membersHandler. The handler
 * copies it into shownMembers, tells the listener how many entries are not DELETED, and asks the
 * list to rebind every row. onBindViewHolder then fills a row: the own account gets the "me" label
 * and its own avatar, a member with a contact gets the contact's name and avatar, and any other
 * member gets its display name plus a name looked up through UnknownNumbers. Status text, the
 * status icon and the admin label are set only when typeMode is INFO_MODE.
 */
package unique.packagename.messages.groupchat.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;

import java.util.ArrayList;
import java.util.List;

import app.threads.UnknownNumbers;
import app.events.ui.ExtraContentFragment;
import app.groupchat.info.members.GroupChatBaseAdapter;
import app.groupchat.info.members.MemberClickListener;

import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.service.cloud.MyFirebaseMessagingService.MessagingUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class GroupChatMembersAdapter extends GroupChatBaseAdapter implements UnknownNumbers.Callback {

    /**
     * In CREATE_MODE, onBindViewHolder sets only the name, extra name and avatar; INFO_MODE also
     * sets the status text, status icon and admin label.
     */
    public enum TypeMode {
        CREATE_MODE, INFO_MODE
    }

    public TypeMode typeMode;

    /**
     * Backing list for getItemCount and onBindViewHolder; the shown code only replaces it as a
     * whole, in the constructor and in membersHandler.
     */
    public List<GroupChatMemberData> shownMembers;
    public OnMembersChangedListener listener;

    /**
     * Built with the no-argument Handler constructor, so handleMessage runs on the looper of the
     * thread that creates the adapter; shownMembers is swapped and notifyDataSetChanged is called
     * on that thread, whichever thread sends the message.
     */
    public Handler membersHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Other what values are ignored; msg.obj must be a List, or the cast throws.
            if (msg.what == 0) {
                List<GroupChatMemberData> orderedMembers = (List<GroupChatMemberData>) msg.obj;
                // Copied, so later changes to the sender's list do not alter the rows until a new
                // message arrives.
                shownMembers = new ArrayList<>(orderedMembers);

                if (listener != null) {
                    // DELETED members stay in shownMembers and are still bound as rows, but they are
                    // left out of the count given to the listener.
                    int count = 0;
                    for (GroupChatMemberData member : orderedMembers) {
                        if (member.getStatus() != GroupChatMemberData.Status.DELETED) {
                            count++;
                        }
                    }
                    // For example, three members with one DELETED give onCountChanged(2), while
                    // getItemCount stays 3.
                    listener.onCountChanged(count);
                }

                // Runs even when listener is null, so the rows follow the new list either way.
                notifyDataSetChanged();
            }
        }
    };

    public GroupChatMembersAdapter(Activity context, TypeMode typeMode) {
        super(context);
        this.typeMode = typeMode;

        shownMembers = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        GroupChatMemberViewHolder holder = (GroupChatMemberViewHolder) viewHolder;
        final GroupChatMemberData memberData = shownMembers.get(position);

        // A new MemberClickListener is built on every bind, so a recycled row's click refers to
        // the member now at this position.
        holder.rootView.setOnClickListener(new MemberClickListener(this, memberData));

        // The own account is found by comparing memberId with getOwnLogin(); a match skips the
        // contact and UnknownNumbers path entirely.
        if (memberData.getMemberId().equals(ExtraContentFragment.getOwnLogin())) {

            holder.nameView.setText(R.string.gc_me_text);
            // Cleared because a recycled row may still hold a previous member's extra name.
            holder.additionalNameView.setText("");
            String url = AvatarManager.getInstance().getMyAvatarPath();
            AppImageLoader.getInstance().displayPhoto(url, holder.avatarView, "ME", 0);
        } else {

            Contact contact = memberData.contact;
            if (contact == null) {
                holder.nameView.setText(memberData.getDisplayName());

                // A new UnknownNumbers is created on each bind with this adapter as its callback;
                // a looked-up name such as Sam is shown as "~ Sam", and a result that
                // isEmptyString accepts clears the view.
                UnknownNumbers unknownNumbers = new UnknownNumbers(holder.additionalNameView.getContext(), this);
                String additionalName = unknownNumbers.lookupName(memberData.getDisplayName(), memberData.getMemberId());
                if (MessagingUtils.isEmptyString(additionalName)) {
                    holder.additionalNameView.setText("");
                } else {
                    holder.additionalNameView.setText("~ " + additionalName);
                }
            } else {
                String contactName = contact.name;
                holder.nameView.setText(contactName);
                holder.additionalNameView.setText("");
            }

            if (contact != null) {
                AppImageLoader.getInstance().displayPhoto(contact.getAvatarUrl(), holder.avatarView, contact.name, 0);
            } else {
                AppImageLoader.getInstance().displayPhoto(null, holder.avatarView, memberData.getDisplayName(), 0);
            }
        }

        // In CREATE_MODE this block is skipped, so this method does not write the status views.
        if (typeMode == TypeMode.INFO_MODE) {
            // A LEFT member gets the left icon, no status text and no admin label; the
            // remoteStatus and mediaType checks below apply only to members who have not left.
            if (memberData.getStatus().equals(GroupChatMemberData.Status.LEFT)) {
                holder.statusIconView.setBackgroundResource(R.drawable.ic_gc_left);
                holder.statusView.setText("");
                holder.adminView.setVisibility(View.GONE);
            } else {
                if (memberData.isAudio()) {
                    holder.adminView.setVisibility(View.VISIBLE);
                } else {
                    holder.adminView.setVisibility(View.GONE);
                }

                // remoteStatus 100 shows the dialing text and 400 the disconnected text; any other
                // value clears the text.
                switch (memberData.remoteStatus) {
                    case 100:
                        holder.statusView.setText(R.string.call_state_dialing);
                        break;
                    case 400:
                        holder.statusView.setText(R.string.call_state_disconnected);
                        break;
                    default:
                        holder.statusView.setText("");
                        break;
                }
                // WAITING outranks mediaType for the icon. Otherwise the mediaType ordinal picks
                // it: 1 gives the video icon, 0 the speaker icon, and any other ordinal gives the
                // end-call icon only while remoteStatus is 100. A null mediaType, like the
                // remaining cases, clears the background with resource 0.
                if (memberData.getStatus() == GroupChatMemberData.Status.WAITING) {
                    holder.statusIconView.setBackgroundResource(R.drawable.ic_gc_waiting);
                } else {
                    if (memberData.mediaType != null) {
                        switch (memberData.mediaType.ordinal()) {
                            case 1:
                                holder.statusIconView.setBackgroundResource(R.drawable.ic_calling_enable_video_active);
                                break;
                            case 0:
                                holder.statusIconView.setBackgroundResource(R.drawable.ic_calling_toggle_speaker_active);
                                break;
                            default:
                                if (memberData.remoteStatus == 100) {
                                    holder.statusIconView.setBackgroundResource(R.drawable.ic_calling_end_call_1);
                                } else {
                                    holder.statusIconView.setBackgroundResource(0);
                                }
                                break;
                        }
                    } else {
                        holder.statusIconView.setBackgroundResource(0);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts DELETED members too, unlike the value sent to onCountChanged.
        return shownMembers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params are built from it.
        View rootView = inflater.inflate(R.layout.group_chat_menu_user_row, parent, false);

        RecyclerView.ViewHolder viewHolder = new GroupChatMemberViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public void accept(String my, String extra) {

    }

    /**
     * Reached through the public listener field; onCountChanged receives the non-DELETED count
     * each time membersHandler takes a new list.
     */
    public interface OnMembersChangedListener {
        void onCountChanged(int count);

        void onMemberAction(GroupChatMemberData memberData);
    }

    /**
     * Looks up the row's views once, when the holder is created, so that onBindViewHolder only
     * writes to them.
     */
    public static class GroupChatMemberViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameView;
        public ImageView statusIconView;
        public TextView statusView;
        public TextView adminView;
        public ImageView avatarView;
        public TextView additionalNameView;

        public GroupChatMemberViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            LinearLayout container = (LinearLayout) rootView.findViewById(R.id.gc_menu_user_container);

            nameView = (TextView) rootView.findViewById(R.id.gc_menu_user_name);
            statusIconView = (ImageView) rootView.findViewById(R.id.gc_menu_user_status_icon);
            statusView = (TextView) rootView.findViewById(R.id.gc_menu_user_status);
            adminView = (TextView) rootView.findViewById(R.id.gc_menu_user_admin);
            avatarView = (ImageView) rootView.findViewById(R.id.avatar_image);
            ImageView avatarAction = (ImageView) rootView.findViewById(R.id.avatar_status_icon);
            additionalNameView = rootView.findViewById(R.id.gc_menu_additional_name);
        }
    }

}
