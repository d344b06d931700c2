/*
 * Supplies the group-chat parts of a message notification. The title and big text are either
 * group-notification text built whole by CommonUtils, chosen by the event's subtype, or "sender:
 * message" lines. The summary is the group's stored thread name, or a fixed string when none is
 * stored. Tapping opens GroupChatActivity for the group number below its declared parent screens,
 * and the view-image action stacks the attachment viewer on top of that chat.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.contacts.ui.ContactSelectionMarker;
import app.contacts.ui.ContactsDao;
import app.groupchat.info.GroupChatThreadStore;

import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.features.attachment.AttachmentViewerActivity;
import unique.packagename.messages.GroupChatActivity;
import app.device.CommonUtils;
import androidx.core.app.NavUtils;

public class GroupChatNotificationStrategy extends EventNotificationBuilder {

    @Override
    public PendingIntent getIntent(Context context, Set<Pair<String, Integer>> notifiedEvents, EventData eventData) {
        // The group chat is opened by the event's number, not by a SIP URI as for direct chats.
        final Intent intent = GroupChatActivity.createIntent(context, eventData.number);

        final List<Intent> upIntents = new ArrayList<>();
        final ComponentName componentName = new ComponentName(context, GroupChatActivity.class);
        int insertAtPosition = upIntents.size();
        try {
            // Walks the declared parent activities upward, inserting each at the front, so the
            // list ends root first before the chat intent is appended.
            Intent i = NavUtils.getParentActivityIntent(context, componentName);
            while (i != null) {
                upIntents.add(insertAtPosition, i);
                i = NavUtils.getParentActivityIntent(context, i.getComponent());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
            // An unresolvable parent component aborts the build with IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }

        upIntents.add(intent);
        if (upIntents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        final Intent[] intents = upIntents.toArray(new Intent[upIntents.size()]);
        // Only a copy of the root intent gets the flags, so the launch starts a fresh task holding
        // exactly this stack.
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // The request code is the event id narrowed to int; with FLAG_UPDATE_CURRENT, an existing
        // matching pending intent for that code has its extras updated.
        return PendingIntent.getActivities(context, (int) eventData.eventId, intents, PendingIntent.FLAG_UPDATE_CURRENT, null);
    }

    @Override
    public String getTitle(Context context, EventData eventData, ContactSelectionMarker contactResolver) {
        final String senderName = getSenderName(eventData, contactResolver);
        // A non-null subtype marks a group-notification event, whose whole text comes from
        // CommonUtils with no sender prefix; otherwise the title is sender, colon and message,
        // e.g. "Ann: hi".
        EventsContract.GroupChatNotification.SubType notifyType = EventsContract.GroupChatNotification.SubType.fromSubtype(eventData.subType);
        if(notifyType!=null){
            return CommonUtils.getGroupChatNotificationText(context, eventData, senderName);
        } else {
            return senderName + ": " + getText(context, eventData);
        }
    }

    @Override
    public String getSummary(Context context, EventData eventData, ContactSelectionMarker contactResolver) {
        // The summary names the group rather than the sender.
        return getGroupTitle(eventData, context);
    }

    @Override
    public PendingIntent getImageIntent(Context context, ImageAttachmentEventData eventData) {
        final Intent viewIntent = new Intent(context, AttachmentViewerActivity.class);
        viewIntent.putExtra("extra_data", eventData);

        final Intent chatIntent = GroupChatActivity.createIntent(context, eventData.number);

        final List<Intent> upIntents = new ArrayList<>();
        // The chat goes first and the viewer last, so Back from the image lands in the group chat.
        upIntents.add(chatIntent);
        upIntents.add(viewIntent);

        if (upIntents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        final Intent[] intents = upIntents.toArray(new Intent[upIntents.size()]);
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // Uses the same fixed code 12 and FLAG_CANCEL_CURRENT as the direct-chat image action, so
        // a new image action cancels an earlier matching one.
        return PendingIntent.getActivities(context, 12, intents, PendingIntent.FLAG_CANCEL_CURRENT, null);
    }

    @Override
    public String getBigText(Context context, EventData eventData, Set<Pair<String, Integer>> notifiedEvents, ContactSelectionMarker contactResolver) {
        final String senderName = getSenderName(eventData, contactResolver);
        EventsContract.GroupChatNotification.SubType notifyType = EventsContract.GroupChatNotification.SubType.fromSubtype(eventData.subType);
        if(notifyType!=null){
            return CommonUtils.getGroupChatNotificationText(context, eventData, senderName);
        } else {
            StringBuilder message = new StringBuilder();
            String senderDisplayName = null;

            // With one conversation the summary already names the group, so lines read "Ann: hi";
            // with several, the group title is added, e.g. "Ann @ Team: hi".
            if(notifiedEvents.size()==1){// single chat
                senderDisplayName = senderName + ": ";
            }else{
                String groupTitle = getGroupTitle(eventData, context);
                senderDisplayName = String.format(Locale.US, "%s @ %s: ", senderName, groupTitle);
            }
            message.append(senderDisplayName);

            message.append(getText(context, eventData));

            return message.toString();
        }
    }

    public final String getSenderName(EventData replayEventData, ContactSelectionMarker contactResolver) {
        String senderName = null;
        // contactResolver must be non-null here, since it is cast and called without a check.
        Contact contact = ((ContactsDao) contactResolver).getContactForEvent(replayEventData, false);
        if (contact != null) {
            senderName = contact.name;
        } else {
            if (null != replayEventData.thread) {
                senderName = replayEventData.thread.name;
            } else {
                senderName = replayEventData.displayName;
            }
        }

        return senderName;
    }

    public final String getGroupTitle(EventData eventData, Context context) {
        String title = null;
        // The thread is loaded by group number on each call; a missing thread or an empty name
        // gives the fixed new-group-chat string instead.
        ThreadData threadData = GroupChatThreadStore.getInstance().loadThreadByNumber(context, eventData.number);
        if(threadData!=null && !TextUtils.isEmpty(threadData.name)){
            title = threadData.name;
        }else{
            title = context.getString(R.string.push_notyfication_new_gc);
        }
        return title;
    }
}
