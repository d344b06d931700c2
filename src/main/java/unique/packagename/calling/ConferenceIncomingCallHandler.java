/*
 * Handles the two answers to a conference invitation carried in an Intent. cancelNotification
 * removes the posted notification by its id. join cancels first, then starts the group call for
 * the invitation's conference id. The nested receivers route broadcasts to these two methods, and
 * IncomingConferenceActivity calls them directly with its own launch intent.
 */
package unique.packagename.calling;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The answers to a pushed conference invitation ("icc"), from its notification or its screen:
 * joining opens the group call, ignoring only takes the notification away.
 */
public class ConferenceIncomingCallHandler {

    public static void cancelNotification(Context context, Intent invitation) {
        // A missing extra gives -1, so nothing is cancelled; id 0 is still a valid id and is
        // cancelled.
        int notificationId = invitation.getIntExtra("EXTRA_NOTIFICATION_ID", -1);
        if (notificationId >= 0) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }
    }

    public static void join(Context context, Intent invitation) {
        cancelNotification(context, invitation);
        // The conference id and the true flag are passed to CallGroupChatActivity.createIntent
        // unchanged; a missing extra passes null.
        Intent intent = CallGroupChatActivity.createIntent(context, invitation.getStringExtra("EXTRA_CONFERENCE_ID"), true);
        // NEW_TASK is needed because context can be a receiver's context rather than an Activity,
        // and Android refuses to start an activity from such a context without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The broadcast intent itself must carry EXTRA_NOTIFICATION_ID for the notification to go
     * away.
     */
    public static class IncomingConferenceCallDecliner extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelNotification(context, intent);
        }
    }

    /**
     * The broadcast intent must carry both the notification id and the conference id that join
     * reads.
     */
    public static class IncomingConferenceCallAcceptor extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            join(context, intent);
        }
    }
}
