/*
 * Dialog callback for the leave-group prompt. The positive choice does nothing. The negative
 * choice dismisses the dialog and resets the error on a leave-group notification event built from
 * the activity's chat number.
 */
package app.groupchat.info;

import android.content.DialogInterface;

import app.groupchat.info.dialog.DialogCallback;
import unique.packagename.events.data.GroupChatNotificationEventData;
import unique.packagename.messages.groupchat.GroupChatInfoActivity;

public class LeaveGroupDialogListener implements DialogCallback {

  public final GroupChatInfoActivity activity;

  public LeaveGroupDialogListener(GroupChatInfoActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPositive() {

  }

  @Override
  public void onNegative(DialogInterface dialog, int which) {
    dialog.dismiss();
    GroupChatNotificationEventData.createLeaveGroup(activity.chatData.number).resetError(activity);
  }
}
