/*
 * Dialog callback for leaving a group chat; only the negative button does any work.
 */
package app.events.ui;

import android.content.DialogInterface;

import app.groupchat.info.dialog.DialogCallback;
import unique.packagename.events.data.GroupChatNotificationEventData;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.messages.GroupChatActivity;

public class LeaveGroupListener implements DialogCallback {
    public final GroupChatActivity activity;
    public final GroupChatThreadData groupData;

    public LeaveGroupListener(GroupChatActivity groupChatActivity, GroupChatThreadData groupData) {
        this.activity = groupChatActivity;
        this.groupData = groupData;
    }

    @Override
    public void onPositive() {

    }

    @Override
    public void onNegative(DialogInterface dialogInterface, int i) {
        // The dialog is dismissed first. A leave-group notification event is then built for the
        // group's number, and resetError is called on it with the activity.
        dialogInterface.dismiss();

        GroupChatNotificationEventData.createLeaveGroup(groupData.number).resetError(activity);
    }
}
