/*
 * Collects chat events into one pending notification and turns them into a NotificationCompat
 * builder. addEvent keeps an event only when that number's policy allows notifications. A kept
 * event goes into the ordered events list and into notifiedKeys, the set of distinct (number,
 * type) pairs. Subclasses read these two collections to supply the title, text, style, intent,
 * actions and small icon that createBuilder asks for. clearEvents empties both, so a caller adds
 * events, builds, then clears before the next batch, while lastSender carries one avatar across
 * builds.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.contacts.ui.ContactSelectionMarker;
import app.contacts.ui.ContactsDao;
import app.policy.PolicyStore;

import unique.packagename.events.data.EventData;
import unique.packagename.features.policies.Policy;
import unique.packagename.util.imageloader.AppImageLoader;
import app.device.CommonUtils;

abstract public class BaseNotifier {

    public Context context;
    public String channelId;
    /**
     * Insertion-ordered set of (number, event type) pairs: repeated messages from one conversation
     * count once, so its size is the number of conversations, while events keeps every message.
     */
    public Set<Pair<String, Integer>> notifiedKeys = new LinkedHashSet<>();
    public List<EventData> events = new ArrayList<>();
    protected static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * One-entry avatar cache holding the number whose avatar URI was last resolved and that URI;
     * it starts with an empty number and no URI.
     */
    public Pair<String, Uri> lastSender = new Pair<String, Uri>("", null);
    public PolicyStore policyChecker;
    public NotificationManager notificationManager;
    public ContactSelectionMarker contactResolver;

    public BaseNotifier(Context context, NotificationManager notificationManager){
        this.policyChecker = new PolicyStore();
        this.context = context;
        this.notificationManager = notificationManager;
        this.contactResolver = CommonUtils.contactLookup;
    }

    public void addEvent(EventData event){
        // The policy is chosen by the event's number and by the vibration type mapped from its
        // event type; a suppressed event is dropped entirely and changes neither the events list
        // nor the keys.
        Policy policy = policyChecker.getPolicy(event.number, Policy.vibrationTypeMap.get(event.getType()));
        if (policy.shouldShowNotifications()) {
            events.add(event);
            notifiedKeys.add(new Pair<String, Integer>(event.number, event.getType()));
        }
    }

    public Notification buildNotification() {
        return createBuilder().build();
    }

    abstract public String getContentText();

    abstract public NotificationCompat.Style getStyle();

    abstract public PendingIntent getContentIntent();

    abstract public String getContentTitle();

    abstract public List<NotificationCompat.Action> getActions();

    abstract public int getSmallIcon();

    public void clearEvents() {
        notifiedKeys.clear();
        events.clear();
    }

    public int getEventCount() {
        return events.size();
    }

    public String getSenderName(EventData event) {
        String senderName = null;
        Contact contact = ((ContactsDao) contactResolver).getContactForEvent(event, false);
        if (contact != null) {
            senderName = contact.name;
        } else {
            if (null != event.thread) {
                senderName = event.thread.name;
            } else {
                senderName = event.displayName;
            }
        }
        return senderName;
    }

    public Bitmap createLargeIcon() {
        Bitmap largeIcon = null;

        // A large icon is made only when all events share one (number, type) pair; with zero or
        // several pairs this returns null and no avatar is shown.
        if (notifiedKeys.size() == 1) {
            Uri avatarUri = null;
            String lastSenderNumber = notifiedKeys.iterator().next().first;
            String senderName = "";
            // On a cache hit the stored URI is reused without a contact lookup, and senderName
            // stays empty when passed to the image loader.
            if (lastSenderNumber.equals(lastSender.first)) {
                avatarUri = lastSender.second;
            } else {
                Contact contact = ((ContactsDao) contactResolver).getContactForEvent(events.get(0), false);
                if (contact != null) {
                    senderName = contact.name;
                    if (!TextUtils.isEmpty(contact.getAvatarUrl())) {
                        avatarUri = Uri.parse(contact.getAvatarUrl());
                        // Only a found avatar is cached, so a contact without one is looked up
                        // again on every build.
                        lastSender = new Pair<String, Uri>(lastSenderNumber, avatarUri);
                    }
                }
            }

            if (null != avatarUri) {
                largeIcon = AppImageLoader.getInstance().getBitmap(avatarUri.toString(), context, senderName, false);
            } else {
                largeIcon = AppImageLoader.getInstance().getBitmap(null, context, senderName, false);
            }
        }

        return largeIcon;
    }

    public NotificationCompat.Builder createBuilder(){
        // The builder gets a null channel here; ThreadNotifier sets the channel afterwards on
        // Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null);

        // The slots are filled crosswise: the title gets getContentText and the body gets
        // getContentTitle, so for one direct chat the sender name becomes the title and the
        // message the body.
        builder.setContentTitle(getContentText());
        builder.setContentText(getContentTitle());
        builder.setSmallIcon(getSmallIcon());
        builder.setLargeIcon(createLargeIcon());
        builder.setStyle(getStyle());
        builder.setAutoCancel(true); // auto cancel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(3);
        }
        builder.setOngoing(false); // not ongoing
        builder.setColor(context.getResources().getColor(R.color.vippie_violet));
        builder.setContentIntent(getContentIntent());

        // A null list adds no buttons, and null entries inside the list are skipped.
        List<NotificationCompat.Action> actions = getActions();
        if (null != actions) {
            for (NotificationCompat.Action action : actions) {
                if (null != action) {
                    builder.addAction(action);
                }
            }
        }

        return builder;
    }
}
