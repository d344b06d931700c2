/*
 * Supplies the one-to-one chat parts of a message notification: the message text as title and big
 * text, the sender name as summary, and pending intents for tapping the notification or its
 * view-image action. Sender names come from the contact found for the event, falling back to the
 * thread name and then the event's display name. The tap intent opens the conversation in
 * MessagesFragmentActivity, normally below its declared parent screens in a fresh task.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.util.Pair;

import com.jalvatra.contacts.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.contacts.ui.ContactSelectionMarker;
import app.contacts.ui.ContactsDao;

import unique.packagename.calling.CallActivity;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.features.attachment.AttachmentViewerActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import androidx.core.app.NavUtils;

public class DirectChatNotificationStrategy extends EventNotificationBuilder {

    @Override
    public PendingIntent getIntent(Context context, Set<Pair<String, Integer>> notifiedEvents, EventData eventData) {
        final Intent intent = MessagesFragmentActivity.createIntent(context, eventData.toSipFormattedUri(), null);

        // While CallActivity.isActive is set, only the chat activity is launched, without the
        // parent stack and task-clearing flags used below.
        if (CallActivity.isActive) {
            // The request code is the event id narrowed to int; with FLAG_UPDATE_CURRENT, an
            // existing pending intent with the same code and matching intent has its extras
            // replaced instead of a new one being made.
            return PendingIntent.getActivity(context, (int) eventData.eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            final List<Intent> upIntents = new ArrayList<>();
            final ComponentName componentName = new ComponentName(context, MessagesFragmentActivity.class);
            // This stays 0, so each parent found is put in front of those already collected and
            // the list ends root first: with A declared as parent of B and B as parent of the chat
            // screen, the stack is A, B, chat.
            int insertAtPosition = upIntents.size();
            try {
                Intent i = NavUtils.getParentActivityIntent(context, componentName);
                while (i != null) {
                    upIntents.add(insertAtPosition, i);
                    i = NavUtils.getParentActivityIntent(context, i.getComponent());
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
                // A declared parent that cannot be resolved aborts the whole build with
                // IllegalArgumentException.
                throw new IllegalArgumentException(e);
            }

            upIntents.add(intent);
            if (upIntents.isEmpty()) {
                throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
            }
            final Intent[] intents = upIntents.toArray(new Intent[upIntents.size()]);
            // Only a copy of the root intent gets the flags, so the launch starts a fresh task
            // holding exactly this stack, and Back from its root goes to the home screen.
            intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            return PendingIntent.getActivities(context, (int) eventData.eventId, intents, PendingIntent.FLAG_UPDATE_CURRENT, null);
        }
    }

    @Override
    public String getTitle(Context context, EventData eventData, ContactSelectionMarker contactResolver) {
        return getText(context, eventData);
    }

    @Override
    public String getSummary(Context context, EventData eventData, ContactSelectionMarker contactResolver) {
        return getSenderName(eventData, contactResolver);
    }

    @Override
    public PendingIntent getImageIntent(Context context, ImageAttachmentEventData eventData) {
        final Intent viewIntent = new Intent(context, AttachmentViewerActivity.class);
        viewIntent.putExtra("extra_data", eventData);

        final Intent chatIntent = MessagesFragmentActivity.createIntent(context, eventData.toSipFormattedUri(), null);

        // The chat goes first and the viewer last, so the viewer opens on top and Back from it
        // lands in the conversation.
        final List<Intent> upIntents = new ArrayList<>();
        upIntents.add(chatIntent);
        upIntents.add(viewIntent);

        if (upIntents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        final Intent[] intents = upIntents.toArray(new Intent[upIntents.size()]);
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // Fixed request code 12 with FLAG_CANCEL_CURRENT cancels an earlier pending intent with
        // that code and matching intents before the new one is made, so only the latest image
        // action works.
        return PendingIntent.getActivities(context, 12, intents, PendingIntent.FLAG_CANCEL_CURRENT, null);
    }

    @Override
    public String getBigText(Context context, EventData eventData, Set<Pair<String, Integer>> notifiedEvents, ContactSelectionMarker contactResolver) {
        // The sender prefix is added only when the events span more than one conversation: with
        // two keys a line reads "Ann: hello", with one key just "hello".
        return (notifiedEvents.size() > 1 ? getSenderName(eventData, contactResolver) + ": " : "")
                + getText(context, eventData);
    }

    public final String getSenderName(EventData replayEventData, ContactSelectionMarker contactResolver) {
        String senderName = null;
        Contact contact = null;
        // A null resolver skips the contact lookup and goes straight to the thread-name and
        // display-name fallbacks.
        if(contactResolver!=null) {
            contact = ((ContactsDao) contactResolver).getContactForEvent(replayEventData, false);
        }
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
}
