/*
 * Receives group chat loading results for the call group chat activity; only the group-loaded
 * callback acts. It stores the group on the activity and refreshes the action bar header. It then
 * either saves a join-group notification event, when the user's own status is WAITING, or updates
 * the stored thread number for the chat id.
 */
package app.call.ui;

import app.groupchat.info.GroupChatThreadStore;
import unique.packagename.calling.CallGroupChatActivity;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.GroupChatNotificationEventData;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;

public class GroupChatLoadListener implements GroupChatThreadData.GroupChatThreadListener {
    public final CallGroupChatActivity activity;
    public final String chatId;

    public GroupChatLoadListener(CallGroupChatActivity activity, String id){
        this.activity = activity;
        this.chatId = id;
    }

    @Override
    public void onError(int message) {

    }

    @Override
    public void onGroupLoaded(GroupChatThreadData group) {
        activity.groupChatThread = group;
        activity.actionBarView.updateHeader(group.number, group);

        final GroupChatMemberData.Status status = activity.groupChatThread.getOwnStatus();
        // Calling equals on the constant sends a null own status to the else branch.
        if (GroupChatMemberData.Status.WAITING.equals(status)) {
            EventData eventData = GroupChatNotificationEventData.createJoinGroup(activity.groupChatThread.number);
            eventData.error = "";
            eventData.processTimestamp = 0L;
            eventData.save(activity, false);
        } else {
            GroupChatThreadStore.getInstance().updateThreadNumber(activity, chatId, activity.groupChatThread);
        }
    }

    @Override
    public void onThreadLoaded(GroupChatThreadData group) {

    }
}
