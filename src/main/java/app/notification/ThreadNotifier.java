/*
 * Builds the chat-message notification from the events BaseNotifier collects. Per-event wording
 * and intents come from a strategy picked by event type in a static map. With one conversation key
 * it shows that conversation's title, text and intent, plus a big picture and a view-image action
 * for a single image message. With several keys it shows counts, the app name and an intent to the
 * messages tab, and the inbox style lists up to the last seven events. createBuilder adds an LED
 * colour from the message policy and the channel id; building reads the first event and the first
 * key, so at least one event must have passed the policy first.
 */
package app.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;

import com.cloudphone.xwebphone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.features.policies.Policy;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class ThreadNotifier extends BaseNotifier {

    /**
     * Type 3 maps to the direct-chat strategy and 4 to the group-chat one; getNotifier returns
     * null for other types, and the callers here use the result directly, so building with such an
     * event throws NullPointerException.
     */
    public static final HashMap<Integer, EventNotificationBuilder> notifiers= new HashMap<>();

    static {
        notifiers.put(3, new DirectChatNotificationStrategy());
        notifiers.put(4, new GroupChatNotificationStrategy());
    }

    public static EventNotificationBuilder getNotifier(int type){
        return notifiers.get(type);
    }

    public ThreadNotifier(Context context, NotificationManager notificationManager){
        super(context, notificationManager);
    }

    /**
     * Counts every addEvent call, including events the policy dropped, so it can exceed
     * getEventCount(); clearEvents resets it to zero.
     */
    public int eventCount = 0;

    @Override
    public void addEvent(EventData event){
        super.addEvent(event);
        eventCount++;
    }

    @Override
    public void clearEvents() {
        super.clearEvents();
        eventCount = 0;
    }

    @Override
    public String getContentTitle() {
        final String contentTitle;

        // Several conversations give the messages-in-chats string, e.g. 5 events across 2 keys;
        // one event in one conversation uses the strategy title; anything else, such as 4 events
        // from one conversation, uses the plain message-count string.
        if (notifiedKeys.size() > 1) {
            contentTitle = context.getString(R.string.notifications_new_multi_few_chats, getEventCount(),notifiedKeys.size());
        } else if (notifiedKeys.size() == 1 && getEventCount() == 1) {
            contentTitle = getNotifier(getLatestEvent().getType()).getTitle(context, getLatestEvent(), contactResolver);
        } else {
            contentTitle = context.getString(R.string.notifications_new_multi, getEventCount());
        }
        return contentTitle;
    }

    @Override
    public String getContentText() {
        // Several conversations show the app name; otherwise the first event's strategy summary is
        // used, which createBuilder puts in the title slot.
        if (notifiedKeys.size() > 1) {
            return context.getString(R.string.app_name);
        } else {
            return getNotifier(getLatestEvent().getType()).getSummary(context, getLatestEvent(), contactResolver);
        }
    }

    @Override
    public PendingIntent getContentIntent() {
        if (notifiedKeys.size() > 1) {
            final Intent intent = TabsFragmentActivity.createIntent(context, TabsFragmentActivity.Tabs.TAB_MESSAGES, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Fixed request code 12 with FLAG_CANCEL_CURRENT replaces an earlier matching pending
            // intent; CLEAR_TOP makes a running tabs activity come forward instead of another
            // being stacked.
            return PendingIntent.getActivity(context, 12, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            return getNotifier(getLatestEvent().getType()).getIntent(context, notifiedKeys, getLatestEvent());
        }
    }

    @Override
    public NotificationCompat.Style getStyle() {
        // subtype 2: image message
        if (notifiedKeys.size() == 1 && getEventCount() == 1 && 2 == getLatestEvent().subType) {
            // display large preview
            final String path = ((ImageAttachmentEventData) getLatestEvent()).getLocalThumbPath();
            final Bitmap bitmap;
            // A missing thumbnail file gives a null picture, but the summary text is still set.
            if(new File(path).exists()){
                bitmap = AppImageLoader.getInstance().loadImageSync(path, null, null);
            } else {
                bitmap = null;
            }
            final NotificationCompat.BigPictureStyle bitmapStyle = new NotificationCompat.BigPictureStyle();
            bitmapStyle.bigPicture(bitmap);
            EventData eventData = getLatestEvent();
            bitmapStyle.setSummaryText(getNotifier(eventData.getType()).getBigText(context, eventData, notifiedKeys, contactResolver));
            return bitmapStyle;
        } else {
            final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // Only the last seven events get lines: with 10 events, start is 3 and indices 3 to 9
            // are shown; with 4 events, start is 0 and all are shown.
            int start = Math.max(getEventCount() - 7, 0);
            for (int i = start; i< getEventCount(); i++) {
                EventData eventData = events.get(i);
                String message = getNotifier(eventData.getType()).getBigText(context, eventData, notifiedKeys, contactResolver);
                // A null line from a strategy is skipped instead of added.
                if (message != null) {
                    inboxStyle.addLine(message);
                }
            }
            // Several conversations reuse the content title; one conversation shows "new message"
            // for a single event and the message-count string for more.
            inboxStyle.setSummaryText(notifiedKeys.size() > 1 ? getContentTitle() :
                    (notifiedKeys.size() == 1 && getEventCount() == 1 ? context.getString(R.string.notifications_new_message) : context.getString(R.string.notifications_new_multi, getEventCount())));
            return inboxStyle;
        }
    }

    /**
     * "View image" action for a single image message
     */
    @Override
    public List<NotificationCompat.Action> getActions() {
        // events.get(0) is the same event getLatestEvent returns, and the cast below relies on
        // subtype 2 events being ImageAttachmentEventData.
        if (notifiedKeys.size() == 1 && getEventCount() == 1 && 2 == events.get(0).subType) {
            final List<NotificationCompat.Action> actionList = new ArrayList<>(1);
            final ImageAttachmentEventData imageEvent = (ImageAttachmentEventData) getLatestEvent();
            final String actionTitle = context.getString(R.string.message_notification_view_image);
            final PendingIntent imageIntent = getNotifier(imageEvent.getType()).getImageIntent(context, imageEvent);
            actionList.add(new NotificationCompat.Action(R.drawable.att_view_down, actionTitle, imageIntent));
            return actionList;
        }

        // Null makes createBuilder add no actions.
        return null;
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.ic_stat_chat_new;
    }


    @Override
    public Bitmap createLargeIcon() {
        Bitmap largeIcon = null;

        // Events of any type but 4 use the base contact-avatar logic; type 4 events use a stored
        // avatar file and the thread name as the loader's title.
        if (getLatestEvent().getType() != 4) {
            largeIcon = super.createLargeIcon();
        } else {
            if (notifiedKeys.size() == 1) {
                // The event's thread must be set here, since its name is read without a null
                // check.
                final String title = getLatestEvent().thread.name;
                Uri avatarUri = null;
                if (getLatestEvent().number.equals(lastSender.first)) {
                    avatarUri = lastSender.second;
                } else {
                    // The avatar is "avatars/<number>.jpg" under hidden storage; it is cached in
                    // lastSender only when the file exists, so a missing file is checked again on
                    // each build.
                    if (null != getAvatarPath() && new File(getAvatarPath()).exists()) {
                        avatarUri = Uri.parse(getAvatarPath());
                        lastSender = new Pair<String, Uri>(getLatestEvent().number, avatarUri);
                    }
                }

                if (null != avatarUri) {
                    largeIcon = AppImageLoader.getInstance().getBitmap(avatarUri.toString(), context, title, true);
                } else {
                    largeIcon = AppImageLoader.getInstance().getBitmap(null, context, title, true);
                }
            }
        }

        return largeIcon;
    }

    @Override
    public NotificationCompat.Builder createBuilder() {
        NotificationCompat.Builder builder = super.createBuilder();

        /* led configuration */
        Integer lightColor = null;
        // The LED colour follows the first key's policy: with custom notification enabled, its own
        // colour is used; otherwise the "settings_global" policy of the same type supplies it. An
        // empty hex string leaves the lights unset.
        Pair<String, Integer> eventKey = notifiedKeys.iterator().next();
        Policy globalPolicy = policyChecker.getPolicy(eventKey.first, Policy.vibrationTypeMap.get(eventKey.second));
        if (globalPolicy.enableCustomNotification) { //custom setting (exception)
            if (!TextUtils.isEmpty(globalPolicy.messageLightColorHexString)) {
                lightColor = globalPolicy.getMessageLightColor();
            }
        } else {
            Policy settingsPolicy = policyChecker.getPolicy("settings_global", globalPolicy.type);
            if (!TextUtils.isEmpty(settingsPolicy.messageLightColorHexString)) {
                lightColor = settingsPolicy.getMessageLightColor();
            }
        }

        if (null != lightColor) {
            // setLights takes the colour, then on and off times in milliseconds: 100 ms on, 200 ms
            // off.
            builder.setLights(lightColor, 100, 200);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // channelId must be assigned before building, because the base builder was made with a
            // null channel.
            builder.setChannelId(this.channelId);
        }
        return builder;
    }

    public final String getAvatarPath() {
        return StorageUtils.getHiddenStoragePath("avatars/") + getLatestEvent().number + ".jpg";
    }

    /**
     * Returns the first event added, not the newest one; an empty list throws
     * IndexOutOfBoundsException.
     */
    public final EventData getLatestEvent() {
        return events.get(0);
    }
}
