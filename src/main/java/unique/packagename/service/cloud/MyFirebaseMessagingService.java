/*
 * Turns Firebase push data into call notifications and call screens. Every message first starts
 * the event-sync, network-aware-sync and notification services, then branches on the "key" data
 * field: "ic" posts a full-screen incoming-call notification (or, below Android P, opens the call
 * screen at once), "mc" cancels that notification and tells an open call screen the push call
 * ended, "icc" posts a conference invite, and anything else starts events sync. The static map
 * pendingNotificationIds carries the notification id from "ic" to "mc". The nested receivers serve
 * the notification buttons; MessagingUtils holds standalone helpers.
 */
package unique.packagename.service.cloud;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cloudphone.xwebphone.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.jalvatra.sip.SipUri;

import app.logging.AppLogger;

import app.account2.SettingsManagerImpl;
import events.service.EventSyncManager;
import events.service.NetworkAwareSyncManager;
import app.events.sync.EventsSyncService;
import app.notification.NotificationService;
import app.policy.PolicyStore;
import app.util3.AppConfig;

import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.calling.CallActivity;
import unique.packagename.calling.ConferenceIncomingCallHandler;
import unique.packagename.calling.IncomingConferenceActivity;
import unique.packagename.features.policies.Policy;
import unique.packagename.util.LinkActions;
import androidx.appcompat.app.AppCompatActivity;
import app.device.CommonUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Keyed by the caller's normalized number, valued by the id of the incoming-call notification
     * posted for it; a second call from the same number overwrites the entry. Filled only by the
     * "ic" branch from Android P on and emptied entry by entry by "mc"; being static, it lasts
     * only as long as the process.
     */
    public static HashMap<String, Integer> pendingNotificationIds = new HashMap<>();
    /**
     * Incoming-call ids are pre-incremented from this, so the first call uses 10000001 and the
     * next 10000002; conference invites use the separate fixed id 20000001.
     */
    public static int notificationId = 10000000;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        int priority = remoteMessage.getPriority();
        int originalPriority = remoteMessage.getOriginalPriority();
        Log.i("jdoe", "Message received | from=" + remoteMessage.getFrom() + " | priority=" + priority + " | originalPriority=" + originalPriority);

        Map<String, String> data = remoteMessage.getData();
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> stringStringEntry : data.entrySet()) {
            builder.append(stringStringEntry.getKey()).append(":").append(stringStringEntry.getValue()).append("|");
        }
        String s = builder.toString();

        final int sdkInt = Build.VERSION.SDK_INT;

        // These start-ups run for every message before the key is read, so even an unrecognized
        // message leaves the sync managers and notification service started.
        EventSyncManager.start(this);
        NetworkAwareSyncManager.start(getApplicationContext());
        NotificationService.init(getApplicationContext());

        // A message without "key" gives null, which no branch matches, so it falls through to
        // events sync.
        String key = data.get("key");
        if ("ic".equals(key)) {

            // The "ci" value reaches the call screen as the "calling.push.header" extra;
            // buildSipUri needs "cl" to be present.
            String callId = data.get("ci");
            SipUri uri = buildSipUri(data);

            // Only the exact value "v" means video; a missing or different "ct" gives a voice
            // call.
            boolean videoCall = "v".equals(data.get("ct"));

            Intent intent = new Intent(this, CallActivity.getIncomingCallActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);

            Boolean external = uri.external;
            String displayName = uri.displayName;
            String normalizedNumber = uri.normalizedNumber;
            String user = uri.getUser();
            intent.putExtra("EXTRA_CALL_HOST", uri.domain);
            intent.putExtra("EXTRA_CALL_EXTERNAL", external);
            intent.putExtra("EXTRA_CALL_DISPLAYNAME", displayName);
            intent.putExtra("EXTRA_CALL_NORMALIZEDNUMBER", normalizedNumber);
            intent.putExtra("EXTRA_CALL_USER", user);
            intent.putExtra("EXTRA_CALL_TYPE", 2);
            intent.putExtra("calling.push.header", callId);
            intent.putExtra("EXTRA_CALL_VIDEO", videoCall);

            // From Android P on, the call is shown as a notification whose full-screen intent
            // opens the call screen; older versions start the activity directly in the else
            // branch.
            if (sdkInt >= Build.VERSION_CODES.P) {
                // A channel keeps the sound it was created with, and a deleted channel comes back
                // with its old settings, so each call ringtone (or silence) has its own channel.
                String callChannelId = "channelId2";
                if (sdkInt >= Build.VERSION_CODES.O) {
                    final NotificationManager notificationManagerChannel = getSystemService(NotificationManager.class);
                    // The fixed-id channel is the one the conference branch creates; deleting it
                    // here leaves only ringtone-keyed channels for incoming calls until the next
                    // conference invite recreates it.
                    if (notificationManagerChannel.getNotificationChannel("channelId2") != null) {
                        notificationManagerChannel.deleteNotificationChannel("channelId2");
                    }

                    PolicyStore policyStore = new PolicyStore();
                    Policy policy = policyStore.getPolicy(uri.getUser(), 0);

                    // A muted caller, or a ringtone set to silent, leaves this null, and the
                    // channel is then created without sound.
                    Uri callRingtone = null;
                    // Ringtone choice: none when the caller is muted, the caller's own ringtone
                    // when custom notification is on, otherwise the ringtone of the global policy.
                    if (!policy.isMuted()) {
                        if (policy.enableCustomNotification) {
                            callRingtone = policy.getCallRingtone();
                        } else {
                            callRingtone = policyStore.getPolicy("settings_global", 0).getCallRingtone();
                        }
                    }
                    // Worked example: a null ringtone gives "channelId2:null", shared by all
                    // silent calls, while two different ringtone URIs give two separate channels,
                    // so changing the ringtone never lands on a channel carrying the old sound.
                    callChannelId = "channelId2:" + callRingtone;

                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_REQUEST)
                            .build();

                    String channelName = "voiceapp.example";
                    String channelDescription = "Incoming call";
                    NotificationChannel channel = new NotificationChannel(callChannelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setDescription(channelDescription);
                    channel.setSound(callRingtone, audioAttributes);
                    channel.enableVibration(true);
                    channel.enableLights(true);
                    channel.setLightColor(Color.GRAY);
                    channel.setVibrationPattern(new long[]{200, 0, 200, 0, 500, 0});
                    // Creating a channel whose id already exists keeps its original sound and
                    // vibration, so a second call with the same ringtone simply reuses the channel
                    // made by the first.
                    notificationManagerChannel.createNotificationChannel(channel);
                }

                RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.notification_incoming_call);
                mContentView.setTextViewText(R.id.textViewContactName, displayName);

                // Each call takes a fresh id, so several ringing calls keep separate
                // notifications, and the map entry lets a later "mc" for this number cancel
                // exactly this one.
                int callNotificationId = ++notificationId;

                pendingNotificationIds.put(normalizedNumber, callNotificationId);

                // The id is also the request code of all three PendingIntents, so each call's
                // intents stay distinct and FLAG_UPDATE_CURRENT refreshes only this call's extras,
                // not those of another ringing call.
                intent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
                PendingIntent intentOpenCall = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent declineIntent = new Intent(this, IncomingPushCallDecliner.class);
                declineIntent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
                mContentView.setOnClickPendingIntent(R.id.buttonDecline, PendingIntent.getBroadcast(this, notificationId, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                Intent acceptIntent = new Intent(this, IncomingPushCallAccepter.class);
                // The accept broadcast carries every call extra from the activity intent, because
                // IncomingPushCallAccepter forwards its own extras to the call screen.
                acceptIntent.putExtras(intent);
                acceptIntent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
                acceptIntent.putExtra("EXTRA_CALL_ACCEPTED", true);
                mContentView.setOnClickPendingIntent(R.id.buttonAccept, PendingIntent.getBroadcast(this, notificationId, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                // Ongoing call notification with the custom view and a full-screen intent
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, callChannelId);
                notificationBuilder.setSmallIcon(android.R.drawable.sym_def_app_icon);
                notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                notificationBuilder.setCustomContentView(mContentView);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                notificationBuilder.setCategory(NotificationCompat.CATEGORY_CALL);
                notificationBuilder.setOngoing(true);
                notificationBuilder.setOnlyAlertOnce(false);
                // The full-screen intent lets the system open the call screen directly when the
                // device is locked or idle, instead of only showing a heads-up notification.
                notificationBuilder.setFullScreenIntent(intentOpenCall, true);

                Notification notification = notificationBuilder.build();

                // FLAG_INSISTENT makes the sound repeat until the notification is cancelled or the
                // shade is opened, which gives the ringing effect.
                notification.flags |= Notification.FLAG_INSISTENT;

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                notificationManager.notify(notificationId, notification);

            } else {
                // Below P no notification or map entry is made, so a later "mc" finds nothing to
                // cancel.
                startActivity(intent);
            }

        } else if ("mc".equals(key)) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // Cancels the id last posted for this caller's normalized number.
            Integer callNotificationId = pendingNotificationIds.remove(buildSipUri(data).normalizedNumber);
            // remove returns null when no notification was recorded, as on the pre-P path or after
            // a repeated "mc", and then nothing is cancelled.
            if (callNotificationId != null) {
                notificationManager.cancel(callNotificationId);
            }

            // Null means no call screen is active; the cancel above is then the only effect.
            Class<?> activeCallActivity = CallActivity.getActiveCallActivityClass();
            if (activeCallActivity != null) {
                Intent intent = new Intent(getApplicationContext(), activeCallActivity);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                SipUri uri = buildSipUri(data);
                Boolean external = uri.external;
                String displayName = uri.displayName;
                String normalizedNumber = uri.normalizedNumber;
                String user = uri.getUser();
                intent.putExtra("EXTRA_CALL_HOST", uri.domain);
                intent.putExtra("EXTRA_CALL_EXTERNAL", external);
                intent.putExtra("EXTRA_CALL_DISPLAYNAME", displayName);
                intent.putExtra("EXTRA_CALL_NORMALIZEDNUMBER", normalizedNumber);
                intent.putExtra("EXTRA_CALL_USER", user);
                // This extra marks the intent as an end-of-push-call request for the call screen,
                // which CLEAR_TOP brings to the front along with the caller details.
                intent.putExtra("EXTRA_END_PUSH_CALL", true);
                startActivity(intent);
            }

        } else if ("icc".equals(key)) {
            String contactName = data.get("cdn");
            String subscriberId = data.get("cl");
            String conferenceId = data.get("gid");
            String type = data.get("t");

            // A null type becomes "" so the switch cannot throw; "merge" is ignored, and any type
            // other than "merge" or "conference" only logs a warning.
            switch (type != null ? type : "") {
                case "merge":
                    break;
                case "conference":

                    Intent intent = new Intent(this, IncomingConferenceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("EXTRA_CALL_EXTERNAL", false);
                    intent.putExtra("EXTRA_CALL_DISPLAYNAME", contactName);
                    intent.putExtra("EXTRA_CALL_USER", subscriberId);
                    intent.putExtra("EXTRA_CALL_TYPE", 3);
                    intent.putExtra("EXTRA_CALL_VIDEO", false);
                    intent.putExtra("EXTRA_CONFERENCE_ID", conferenceId);

                    // The conference channel reuses the fixed id "channelId2" and is deleted and
                    // recreated on each invite, because a channel keeps the sound it was created
                    // with; this picks up the current system default ringtone.
                    if (sdkInt >= Build.VERSION_CODES.O) {
                        final NotificationManager notificationManagerChannel = getSystemService(NotificationManager.class);
                        if (notificationManagerChannel.getNotificationChannel("channelId2") != null) {
                            notificationManagerChannel.deleteNotificationChannel("channelId2");
                        }

                        Uri defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
                        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_REQUEST).build();
                        String channelName = "voiceapp.example";
                        String channelDescription = "Incoming call";
                        NotificationChannel channel = new NotificationChannel("channelId2", channelName, NotificationManager.IMPORTANCE_HIGH);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        channel.setDescription(channelDescription);
                        channel.setSound(defaultRingtone, audioAttributes);
                        channel.enableVibration(true);
                        channel.enableLights(true);
                        channel.setLightColor(Color.GRAY);
                        channel.setVibrationPattern(new long[]{200, 0, 200, 0, 500, 0});
                        notificationManagerChannel.createNotificationChannel(channel);
                    }

                    RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.notification_conference_call);
                    mContentView.setTextViewText(R.id.textViewContactName, contactName);

                    // All conference invites share id 20000001, so a new invite replaces the
                    // previous notification instead of stacking beside it.
                    intent.putExtra("EXTRA_NOTIFICATION_ID", 20000001);
                    // Request code 0 is shared by the three conference PendingIntents; they stay
                    // distinct because one targets an activity and the two broadcasts target
                    // different receivers, and FLAG_UPDATE_CURRENT rewrites their extras for each
                    // new invite.
                    PendingIntent intentOpenCall = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Intent declineIntent = new Intent(this, ConferenceIncomingCallHandler.IncomingConferenceCallDecliner.class);
                    declineIntent.putExtra("EXTRA_NOTIFICATION_ID", 20000001);
                    mContentView.setOnClickPendingIntent(R.id.conferenceButtonIgnore,
                            PendingIntent.getBroadcast(this, 0, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                    Intent acceptIntent = new Intent(this, ConferenceIncomingCallHandler.IncomingConferenceCallAcceptor.class);
                    acceptIntent.putExtras(intent);
                    acceptIntent.putExtra("EXTRA_CONFERENCE_ID", conferenceId);
                    acceptIntent.putExtra("EXTRA_NOTIFICATION_ID", 20000001);
                    acceptIntent.putExtra("EXTRA_CALL_ACCEPTED", true);
                    mContentView.setOnClickPendingIntent(R.id.conferenceButtonJoin,
                            PendingIntent.getBroadcast(this, 0, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                    // Ongoing conference notification with the custom view and a full-screen intent
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channelId2");
                    notificationBuilder.setSmallIcon(android.R.drawable.sym_def_app_icon);
                    notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    notificationBuilder.setCustomContentView(mContentView);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    notificationBuilder.setCategory(NotificationCompat.CATEGORY_CALL);
                    notificationBuilder.setOngoing(true);
                    notificationBuilder.setOnlyAlertOnce(false);
                    notificationBuilder.setFullScreenIntent(intentOpenCall, true);

                    Notification notification = notificationBuilder.build();
                    notification.flags |= Notification.FLAG_INSISTENT;

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    int conferenceNotificationId = 20000001;
                    notificationManager.notify(conferenceNotificationId, notification);

                    break;
                default:
                    AppLogger.log.warn("Wrong call conference type. Type:" + type);
            }

        } else {
            // Any other key, including none, only starts events sync.
            EventsSyncService.start(getApplicationContext());
        }
    }

    /**
     * Builds the caller's SIP URI from push data, with the configured SIP server as domain.
     * Example: "cl" = "#int#4471" becomes user "4471" with external true, and every occurrence of
     * the marker is removed, not only the leading one. A "cdn" of "int4471" becomes "+int4471",
     * while "+int4471" or a null "cdn" stays as it is.
     */
    public final SipUri buildSipUri(Map<String, String> data) {
        String callerLogin = data.get("cl");
        boolean isExternal = false;
        if (callerLogin.startsWith("#int#")) {
            isExternal = true;
            callerLogin = callerLogin.replace("#int#", "");
        }

        String callerDispName = data.get("cdn");
        if (MessagingUtils.hasMatchingPrefix(callerDispName) && !callerDispName.startsWith("+"))
            callerDispName = "+" + callerDispName;

        String sipServer = SettingsManagerImpl.getInstance().getSipServer();

        SipUri uri = new SipUri(callerLogin, sipServer, callerDispName, "");
        String.format("call push info address:%s callerDispName:%s uri:%s", callerLogin, callerDispName, uri);
        uri.external = Boolean.valueOf(isExternal);
        return uri;
    }

    @Override
    public void onNewToken(String token) {
        // Each refreshed token is handed to CommonUtils.registerWorkerThread; nothing in this
        // class changes.
        CommonUtils.registerWorkerThread(true, null, token, "");
    }

    /**
     * Decline button handler: cancels the call notification by the id in its extras. A missing id
     * (default -1) or a device below P does nothing, which matches the "ic" branch posting these
     * notifications only from P on.
     */
    public static class IncomingPushCallDecliner extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int notificationId = intent.getIntExtra("EXTRA_NOTIFICATION_ID", -1);
            if (notificationId >= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.cancel(notificationId);
            }
        }
    }

    /**
     * Accept button handler: cancels the notification, then opens the incoming-call screen with
     * all of the broadcast's extras, which include the call details and EXTRA_CALL_ACCEPTED set to
     * true. Without an id, or below P, nothing happens and the call screen is not opened.
     */
    public static class IncomingPushCallAccepter extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int notificationId = intent.getIntExtra("EXTRA_NOTIFICATION_ID", -1);
            if (notificationId >= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.cancel(notificationId);
                Intent activityIntent = new Intent(context, CallActivity.getIncomingCallActivityClass());
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activityIntent.putExtras(intent);
                context.startActivity(activityIntent);
            }
        }
    }

    public static class MessagingUtils {

        /**
         * True only for single or multiple SEND actions; a null action gives false, and the MIME
         * type plays no part in the result.
         */
        public static boolean isShareIntent(Intent intent) {
            final String action = intent.getAction();
            final String type = intent.getType();
            return Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
        }

        /**
         * Whitespace-only counts as blank, since trim runs before the comparison.
         */
        public static boolean isBlankOrNull(String value) {
            return null == value || value.trim().equals("");
        }

        /**
         * Joins only the non-null parts, with the delimiter placed between kept parts: ("-", "a",
         * null, "b") gives "a-b", and all-null or no parts give an empty string.
         */
        public static String joinNonNull(String delimiter, String... parts) {
            StringBuilder builder = new StringBuilder();
            boolean appended = false;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] != null) {
                    if (appended) {
                        builder.append(delimiter);
                    }
                    builder.append(parts[i]);
                    appended = true;
                }
            }
            return builder.toString();
        }

        public static boolean handleDeepLink(Activity activity, Intent intent) {
            final String action = intent.getAction();
            final Uri uri = intent.getData();
            String message = "uri received: " + uri;
            if (action != null && uri != null) {
                String url = uri.toString();
                url = url.replace("vippie://", "");
                for (LinkActions linkAction : LinkActions.values()) {
                    if (url.startsWith(linkAction.getName())) {
                        linkAction.execute(activity, url);
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * The px argument is read as a dp count and scaled by densityDpi/160: at 480 dpi, 10 gives
         * 30; the result is truncated toward zero.
         */
        public static int dpToPx(Context context, int px) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return (int) (metrics.densityDpi / 160f * px);
        }

        /**
         * Card width in dp: screen width in dp, minus a margin on both sides of each column, split
         * across the columns, capped at the row height. Example: 1080 px at density 3 is 360 dp;
         * with an 8 dp margin and 2 columns, (360 - 32) / 2 = 164. A column count of 0 gives
         * Infinity, which the cap then replaces with the row height.
         */
        public static float calculateCardWidth(AppCompatActivity activity, int columnCount) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = activity.getResources().getDisplayMetrics().density;
            float dpWidth = outMetrics.widthPixels / density;
            float margin = activity.getResources().getDimension(R.dimen.recycler_margin) / density;
            float cardWidth = (dpWidth - margin * columnCount * 2) / columnCount;

            float rowHeight = activity.getResources().getDimension(R.dimen.recycler_height) / density;
            if (cardWidth > rowHeight) {
                cardWidth = rowHeight;
            }

            return cardWidth;
        }

        /**
         * Ampersands are escaped first so that the entities added afterwards are not escaped a
         * second time. replaceAll takes a regex, hence the escaped dollar sign; a null value
         * throws.
         */
        public static String escapeXml(String value) {
            return value
                    .replaceAll("&", "&amp;")
                    .replaceAll("'", "&apos;")
                    .replaceAll("\"", "&quot;")
                    .replaceAll("<", "&lt;")
                    .replaceAll(">", "&gt;")
                    .replaceAll("\\$", "&#36;");
        }

        /**
         * For ACTION_SEND the single stream is copied, and the text extra only when there is no
         * stream; for ACTION_SEND_MULTIPLE the stream list is copied. Type and action are copied
         * in every case, null included.
         */
        public static void copyShareIntent(Intent sourceIntent, Intent destinationIntent) {
            String action = sourceIntent.getAction();
            if (action != null) {
                if (action.equals(Intent.ACTION_SEND)) {
                    Uri stream = sourceIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                    destinationIntent.putExtra(Intent.EXTRA_STREAM, stream);
                    AppLogger.log.debug("ShareActionHelper: uri: " + stream);

                    if (stream == null) {
                        String text = sourceIntent.getExtras().getString(Intent.EXTRA_TEXT);
                        destinationIntent.putExtra(Intent.EXTRA_TEXT, text);
                        AppLogger.log.debug("ShareActionHelper: string: " + text);
                    }
                } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                    ArrayList<Uri> stream = sourceIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    destinationIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, stream);
                }
            }
            destinationIntent.setType(sourceIntent.getType());
            destinationIntent.setAction(action);
        }

        /**
         * No active network gives false rather than an exception, and a network that exists but is
         * not yet connected also gives false.
         */
        public static boolean isNetworkAvailable(final Context context) {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }

        public static boolean isBlank(String text) {
            return text == null || text.trim().equals("");
        }

        @Deprecated
        public static boolean isEmptyString(String text) {
            // Unlike isBlank, a whitespace-only string does not count as empty here.
            return text == null || text.equals("");
        }

        /**
         * Six characters or more passes; a null text throws.
         */
        public static boolean hasMinimumLength(String text) {
            return text.length() >= 6;
        }

        public static final boolean isValidEmail(String target) {
            if (TextUtils.isEmpty(target))
                return false;
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }

        /**
         * Checks run in order and the first failure wins, each result being a string resource id.
         * Both patterns must match the whole name: "1abc" fails the first check, "a.b-c" the
         * second, "ab_c" is too short, and "john_doe" passes.
         */
        public static int validateUsername(String username) {
            if (username.matches("^[0-9]{1,}\\w*"))
                return R.string.set_username_msg_username_can_t_start_with_number;
            else if (!username.matches("^[a-zA-Z]([\\._]?[a-zA-Z0-9])*"))
                return R.string.set_username_msg_only_letters_and_numbers;
            else if (!hasMinimumLength(username))
                return R.string.set_username_msg_username_is_to_short;
            else
                return R.string.set_username_msg_username_correct;
        }

        /**
         * Returns the digest as two lowercase hex digits per byte, so the 16 bytes give 32
         * characters. Any exception, including one from a null text, is logged and yields null.
         */
        public static String md5Hex(String text) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");

                byte[] digestBytes = md.digest(text.getBytes("UTF-8"));

                StringBuilder builder = new StringBuilder(digestBytes.length * 2);

                for (final byte b : digestBytes) {
                    builder.append(String.format("%02x", b & 0xff));
                }

                return builder.toString();
            } catch (Exception e) {
                AppLogger.log.error(String.format("Problem with parsing md5 from text: %s", text), e);
            }

            return null;
        }

        private static final String I18N_PREFIX = "int";

        /**
         * With I18N_PREFIX set, the answer is whether identity starts with "int"; a null or empty
         * identity gives false.
         */
        public static boolean hasMatchingPrefix(String identity) {
            if (TextUtils.isEmpty(identity))
                return false;

            if (!TextUtils.isEmpty(I18N_PREFIX))
                return identity.startsWith(I18N_PREFIX);

            String prefixToRemoveUri = "";

            if (!TextUtils.isEmpty(prefixToRemoveUri))
                return !identity.startsWith(prefixToRemoveUri);

            return false;
        }

        /**
         * Formats as [h:]m:ss with minutes unpadded and hours shown only when non-zero: 65000
         * gives "1:05", and 3723000 gives "1:2:03".
         */
        public static String formatDuration(long elapsedMillis) {
            int hours = (int) (elapsedMillis / 3600000);
            int minutes = (int) (elapsedMillis % 3600000) / 60000;
            int seconds = (int) (elapsedMillis % 60000 / 1000);
            return (hours > 0 ? hours + ":" : "") +
                    minutes +
                    ":" +
                    ((seconds < 10) ? "0" + seconds : "" + seconds);
        }

        /**
         * Only JSON syntax errors are caught and turned into null; other exceptions propagate to
         * the caller.
         */
        public static Object fromJsonOrNull(String serialized, Class clazz) {
            try {
                return new GsonBuilder().create().fromJson(serialized, clazz);
            } catch (JsonSyntaxException e) {
                return null;
            }
        }

        /**
         * The first configured prefix that the domain starts with is removed, so prefix order
         * matters; null, empty or unmatched input comes back unchanged.
         */
        public static String stripKnownPrefix(String domain) {
            if (!TextUtils.isEmpty(domain))
                for (String prefix : AppConfig.instance.values)
                    if (domain.startsWith(prefix))
                        return domain.substring(prefix.length());
            return domain;
        }

        public static String normalizeUrl(String encodedHttpUrl) {
            try {
                URL url = new URL(URLDecoder.decode(encodedHttpUrl, "UTF-8"));
                return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL().toString();
            } catch (Exception e) {
                AppLogger.log.error("Cannot escape illegal characters", e);
            }
            return null;
        }
    }
}
