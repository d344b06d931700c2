/*
 * Fills the BaseNotifier hooks for the rows that NotificationService's handler files as missed
 * calls, and adds no actions or style. That handler clears and refills this notifier's events and
 * sets channelId, then calls buildNotification. The title joins sender names and the body picks a
 * singular or counted string.
 */
package app.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cloudphone.xwebphone.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unique.packagename.events.data.EventData;
import unique.packagename.tabs.TabsFragmentActivity;

public class MissedCallNotification extends BaseNotifier {

	public MissedCallNotification(Context context, NotificationManager notificationManager) {
		super(context, notificationManager);
	}

	@Override
	public PendingIntent getContentIntent() {
		// Opens the calls-log tab with argument 3. CLEAR_TOP drops activities stacked above an
		// existing instance, and FLAG_UPDATE_CURRENT refreshes the extras of the request-code-0
		// PendingIntent.
		Intent intent = TabsFragmentActivity.createIntent(context, TabsFragmentActivity.Tabs.TAB_CALLSLOG, 3);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public String getContentTitle() {
		// With several notified keys, distinct sender names are joined in event order with ", ",
		// so names A, B, A give "A, B". One key uses the first event's name, and no keys give an
		// empty string.
		if (notifiedKeys.size() > 1) {
			final StringBuilder number = new StringBuilder();
			final Set<String> numbers = new HashSet<>();
			for (EventData eventData : events) {
				final String name = this.getSenderName(eventData);
				if (!numbers.contains(name)) {
					if (number.length() > 0) {
						number.append(", ");
					}
					number.append(name);
					numbers.add(name);
				}
			}
			return number.toString();
		} else if (notifiedKeys.size() == 1) {
			return getSenderName(events.get(0));
		}
		return "";
	}

	@Override
	public String getContentText() {
		// Exactly one event takes the singular text; any other size, zero included, takes the
		// plural text formatted with getEventCount().
		if (this.events.size() == 1) {
			return this.context.getString(R.string.notification_missed_call);
		}
		return this.context.getString(R.string.notification_many_missed_call, this.getEventCount());
	}

	@Override
	public List<NotificationCompat.Action> getActions() {
		return null;
	}

	@Override
	public NotificationCompat.Style getStyle() {
		return null;
	}

	@Override
	public int getSmallIcon() {
		return R.drawable.ic_stat_call_missed;
	}

	@Override
	public NotificationCompat.Builder createBuilder() {
		NotificationCompat.Builder builder = super.createBuilder();
		// Only O and later have channels; channelId is the value NotificationService assigned on
		// the latest pass that chose a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// set the notification channel
			builder.setChannelId(this.channelId);
		}
		return builder;
	}

}
