/*
 * Turns event rows flagged new into three status-bar notifications, a sound or channel choice, two
 * count broadcasts and an app-icon badge. init starts a background handler thread, registers one
 * content observer on five event URIs and builds the three notifiers. Each change is debounced
 * into message 1. The handler then reloads the flagged rows, redistributes them among the
 * notifiers, compares the new total with the previous one, and posts or cancels. The notifiers and
 * handler are shared statics that only init assigns.
 */
package app.notification;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import app.account.AppAccountAuthenticator;
import app.chat.attachment.EventEntry;
import app.chat.attachment.CallEntryRenderer;
import app.chat.attachment.ThreadRowBinder;
import app.chat.attachment.VoicemailEntry;
import app.events.factory.EventFactories;
import app.policy.PolicyStore;

import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.features.policies.Policy;
import unique.packagename.settings.preference.VibrationPreference;
import androidx.core.util.Pair;
import me.leolin.shortcutbadger.ShortcutBadger;
import me.leolin.shortcutbadger.ShortcutBadgeException;

public class NotificationService {

	/**
	 * Runs on the looper created in init, so the provider query and the notifier updates happen
	 * off the main thread. Every message triggers a full rebuild, whatever its what value.
	 */
	public static final class NotificationHandler extends Handler {
		public final Context context;
		/**
		 * Latches true once the account's sync-finished user data is non-empty and is never
		 * cleared, so later passes skip the account lookup.
		 */
		public boolean syncFinished = false;

		public NotificationHandler(Looper looper, Context context) {
			super(looper);
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			if (!syncFinished) {
				Account account = AppAccountAuthenticator.getAccount(context);
				if (account != null) {
					String syncStatus = AccountManager.get(context).getUserData(account,
						"com.cloudphone.xwebphone.EVENTS_SYNC_FINISHED");
					if (!TextUtils.isEmpty(syncStatus)) {
						syncFinished = true;
					}
				}
			}

			/**
			 * Haven't finished initial sync for all of events
			 */
			if (!syncFinished) {
				// While the flag is unset, a pass changes nothing: notifier contents,
				// notifications and the badge stay as they were until a change arrives after sync.
				return;
			}

			// Only rows with new > 0 are loaded. A null cursor leaves all three notifiers empty
			// after clearEvents, so total becomes 0 and the notifications are cancelled.
			final Cursor cursor = context.getContentResolver().
				query(EventsContract.ChatEvents.CONTENT_URI,
					EventsContract.ChatEvents.PROJECTION,
					"new > 0", null, null);

			// Counts are taken before clearEvents so that total > preCount below detects newly
			// arrived messages, voicemails or missed calls.
			final int oldMessageCount = messageNotification.getEventCount();

			final int preCount = oldMessageCount + voicemailNotification.getEventCount() + missedCallNotification.getEventCount();

			// Each pass rebuilds from scratch rather than appending, so rows no longer flagged new
			// drop out of the counts.
			messageNotification.clearEvents();
			voicemailNotification.clearEvents();
			missedCallNotification.clearEvents();

			if (null != cursor) {

				while (cursor.moveToNext()) {

					// Columns 6 and 7 hold the type and subtype, as the warning text shows. A pair
					// with no factory is logged and its row is counted nowhere.
					final IEventFactory factory = EventFactories.getFactory(cursor.getInt(6),
						cursor.getInt(7));

					if (factory == null) {
						Log.w("NotificationService", "Cannot found factory for type:"
							+ cursor.getInt(6) + " and subtype:" + cursor.getInt(7));
						continue;
					}

					// This EventData only classifies the row; the object given to a notifier comes
					// from the factory for the same cursor row.
					final EventData eventData = new EventData(cursor);

					// missed calls
					if (1 == eventData.type) {
						// Type-1 rows count only with direction 2, and other directions are
						// skipped.
						if (2 == eventData.direction) {
							missedCallNotification.addEvent(factory.fromCursor(cursor));
						}
						continue;
					}

					// chat messages
					if (3 == eventData.type) {
						if (1 == eventData.direction) {
							messageNotification.addEvent(factory.fromCursor(cursor));
						}
						continue;
					}

					// voicemails
					if (2 == eventData.type) {
						// Voicemail rows are taken whatever their direction.
						voicemailNotification.addEvent(factory.fromCursor(cursor));
						continue;
					}

					// group chat events
					if (4 == eventData.type) {
						final EventsContract.GroupChatNotification.SubType subType = EventsContract.GroupChatNotification.SubType.fromSubtype(eventData.subType);
						// A group subtype that fromSubtype cannot map is still counted as a
						// message, while mapped subtypes other than ordinal 0 are dropped. Rows of
						// types outside 1 to 4 reach no notifier.
						if (null == subType) {
							messageNotification.addEvent(factory.fromCursor(cursor));
							continue;
						}
						// only group events of the first sub-type are notified
						if (subType.ordinal() == 0) {
							messageNotification.addEvent(factory.fromCursor(cursor));
						}
					}
				}

				cursor.close();
			}

			final int messageCount = messageNotification.getEventCount();
			final int total = messageCount + voicemailNotification.getEventCount() + missedCallNotification.getEventCount();

			// Both broadcasts go out on every pass, even when nothing changed. The first carries
			// missed calls plus voicemails; the second carries the message notifier's eventCount
			// field.
			final Intent callsAndVoicemailsIntent = new Intent("com.cloudphone.xwebphone.notification.missCall_and_voicemails");
			final int count = missedCallNotification.getEventCount() + voicemailNotification.getEventCount();
			callsAndVoicemailsIntent.putExtra("count", count);
			context.sendBroadcast(callsAndVoicemailsIntent);

			final Intent messagesIntent = new Intent("com.cloudphone.xwebphone.notification.message");
			messagesIntent.putExtra("count", messageNotification.eventCount);
			context.sendBroadcast(messagesIntent);

			// Sound, channel choice and posting happen only when messages, voicemails or
			// missed calls grew.
			if (total > preCount) {
				// Union of all three notifiers' keys. Each pair's first element is the policy
				// lookup key and its second the event type, and a pair present in two notifiers
				// counts once.
				final Set<Pair<String, Integer>> numbers = new HashSet<>(messageNotification.notifiedKeys);
				numbers.addAll(voicemailNotification.notifiedKeys);
				numbers.addAll(missedCallNotification.notifiedKeys);

				// With several keys and at least one message, the last message event added
				// decides, and its muted policy suppresses any channel change or sound. With no
				// messages, a key taken from the HashSet decides; its iteration order is
				// unspecified, and no mute check is made.
				if (numbers.size() > 1) {
					if (messageNotification.getEventCount() > 0) {
						final EventData newestEventData = messageNotification.events.get(messageNotification.events.size() - 1);
						if (!new PolicyStore().getPolicy(newestEventData.number,
							Policy.vibrationTypeMap.get(newestEventData.getType()))
							.isMuted()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								applyPolicyChannel(newestEventData.getType());
							} else {
								playRingtone(newestEventData.getType(), context);
							}
						}
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							applyPolicyChannel(numbers.iterator().next().second);
						} else {
							playRingtone(numbers.iterator().next().second, context);
						}
					}
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// With a single key, O and later only choose a channel here, because on
						// those versions the channel carries the sound and vibration.
						Pair<String, Integer> policyContainer = numbers.iterator().next();
						VibrationPreference.Type vibrationType = VibrationPreference.Type.TYPE_OFF;
						PolicyStore policies = new PolicyStore();
						Policy policy = policies.getPolicy(policyContainer.first,
							Policy.vibrationTypeMap.get(policyContainer.second));
						// A policy without enableCustomNotification set is replaced by the global
						// type-1 policy.
						if (!policy.enableCustomNotification) {
							policy = policies.getPolicy("settings_global", 1);
						}
						// A type-1 policy keeps its channel in voicemailNotificationId, any other
						// in messageNotificationId. On first use the id is set to the policy
						// identifier and saved, and a Chats channel is created with the policy's
						// message ringtone, vibrating unless the vibrate type is TYPE_OFF. Later
						// passes reuse the stored id without touching that channel.
						if (policy.type == 1) {
							if (TextUtils.isEmpty(policy.voicemailNotificationId)) {
								policy.setVoicemailNotificationId(policy.identifier);
								policy.save();
								NotificationChannel notificationChannel = new NotificationChannel(policy.voicemailNotificationId, policy.identifier, NotificationManager.IMPORTANCE_DEFAULT);
								notificationChannel.setShowBadge(true);
								notificationChannel.setSound(policy.getMessageRingtone(), null);
								notificationChannel.enableVibration(!policy.messageVibrateType.equals(vibrationType));
								notificationChannel.setGroup("Chats");
								notificationManager.createNotificationChannel(notificationChannel);
								messageNotification.channelId = policy.voicemailNotificationId;
								missedCallNotification.channelId = policy.voicemailNotificationId;
								voicemailNotification.channelId = policy.voicemailNotificationId;
							} else {
								messageNotification.channelId = policy.voicemailNotificationId;
								missedCallNotification.channelId = policy.voicemailNotificationId;
								voicemailNotification.channelId = policy.voicemailNotificationId;
							}
						} else {
							if (TextUtils.isEmpty(policy.messageNotificationId)) {
								policy.setMessageNotificationId(policy.identifier);
								policy.save();
								NotificationChannel notificationChannel = new NotificationChannel(policy.messageNotificationId, policy.identifier, NotificationManager.IMPORTANCE_DEFAULT);
								notificationChannel.setShowBadge(true);
								notificationChannel.setSound(policy.getMessageRingtone(), null);
								notificationChannel.enableVibration(!policy.messageVibrateType.equals(vibrationType));
								notificationChannel.setGroup("Chats");
								notificationManager.createNotificationChannel(notificationChannel);
								messageNotification.channelId = policy.messageNotificationId;
								missedCallNotification.channelId = policy.messageNotificationId;
								voicemailNotification.channelId = policy.messageNotificationId;
							} else {
								messageNotification.channelId = policy.messageNotificationId;
								missedCallNotification.channelId = policy.messageNotificationId;
								voicemailNotification.channelId = policy.messageNotificationId;
							}
						}
					} else {
						Pair<String, Integer> info = numbers.iterator().next();
						PolicyStore policies = new PolicyStore();
						Policy policy = policies.getPolicy(info.first,
							Policy.vibrationTypeMap.get(info.second));

						// Before O, mute is checked on the key's own policy before any fallback,
						// so a muted key stays silent whatever the global policy says. Vibration
						// runs before the ringtone and happens even when the URI is null.
						if (!policy.isMuted()) {
							Uri ringtoneUri;
							if (policy.enableCustomNotification) {
								ringtoneUri = policy.getMessageRingtone();
							} else {
								// fall back to the global policy of the same type
								policy = policies.getPolicy("settings_global", policy.type);
								ringtoneUri = policy.getMessageRingtone();
							}
							vibrate(context, policy);
							if (ringtoneUri != null) {
								Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
								// getRingtone can return null for an unusable URI, so the default
								// notification sound is tried next.
								if (ringtone == null) {
									ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
								}
								if (ringtone != null) {
									ringtone.play();
								}
							}
						}
					}
				}

				// Fixed ids 11, 12 and 13 identify the missed-call, message and voicemail
				// notifications. notify with the same id replaces the one shown, and an empty
				// notifier's notification is cancelled.
				if (missedCallNotification.getEventCount() > 0) {
					missedCallNotification.notificationManager.notify(11, missedCallNotification.buildNotification());
				} else {
					missedCallNotification.notificationManager.cancel(11);
				}

				if (messageNotification.getEventCount() > 0) {
					messageNotification.notificationManager.notify(12, messageNotification.buildNotification());
				} else {
					messageNotification.notificationManager.cancel(12);
				}

				if (voicemailNotification.getEventCount() > 0) {
					voicemailNotification.notificationManager.notify(13, voicemailNotification.buildNotification());
				} else {
					voicemailNotification.notificationManager.cancel(13);
				}
			} else {
				// Without growth nothing is re-posted, and only notifiers that became empty are
				// cancelled. One whose count fell but stayed above zero keeps its earlier
				// notification.
				if (missedCallNotification.getEventCount() == 0) {
					missedCallNotification.notificationManager.cancel(11);
				}
				if (messageNotification.getEventCount() == 0) {
					messageNotification.notificationManager.cancel(12);
				}
				if (voicemailNotification.getEventCount() == 0) {
					voicemailNotification.notificationManager.cancel(13);
				}
			}

			// Show the unread count as a badge on the app icon
			try {
				// The badge is the sum of the three counts, e.g. 2 missed calls, 1 voicemail and 4
				// messages give 7. A ShortcutBadgeException is caught and otherwise ignored.
				final int badgeCount = missedCallNotification.getEventCount() + voicemailNotification.getEventCount() + messageNotification.getEventCount();
				ShortcutBadger.applyCountOrThrow(context, badgeCount);

			} catch (ShortcutBadgeException throwable) {
				throwable.getMessage();
			}
		}
	}

	/**
	 * One instance serves all five registered URIs; it does no work itself and only schedules a
	 * refresh on the handler thread.
	 */
	public static class EventObserver extends ContentObserver {

		public EventObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Ignore the event
		}

		@Override
		public void onChange(boolean selfChange, final Uri uri) {
			// Debounce: a pending message 1 is dropped and a new one scheduled 500 ms out, so ten
			// changes 100 ms apart yield one refresh 500 ms after the last. Before init the
			// handler is null and the change is ignored.
			if (NotificationService.handler != null) {
				NotificationService.handler.removeMessages(1);
				NotificationService.handler.sendEmptyMessageDelayed(1, 500L);
			}
		}
	}

	/**
	 * Observes the change on events for showing the notifications
	 */
	public static EventObserver eventObserver;
	/**
	 * init assigns these once; the handler thread and the static helpers read them, and they stay
	 * null until init runs.
	 */
	public static NotificationHandler handler;
	public static NotificationManager notificationManager;
	public static ThreadNotifier messageNotification;
	public static MissedCallNotification missedCallNotification;
	public static VoicemailNotification voicemailNotification;

	/**
	 * Loads the global policy for the type that vibrationTypeMap gives for eventType. It vibrates
	 * by that policy, then plays its ringtone, falling back to the default notification sound when
	 * none resolves. No mute check is made here.
	 */
	public static void playRingtone(int eventType, Context context) {
		Policy policy = new PolicyStore().getPolicy(
			"settings_global",
			Policy.vibrationTypeMap.get(eventType));
		Uri ringtoneUri = policy.getMessageRingtone();
		vibrate(context, policy);
		Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
		if (ringtone == null) {
			ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		if (ringtone != null) {
			ringtone.play();
		}
	}

	/**
	 * Type 1 selects the global type-1 policy's voicemailNotificationId. Any other type selects
	 * the global type-0 policy's messageNotificationId. All three notifiers share the chosen
	 * channel. A global policy without an id takes that of the default channel init creates.
	 */
	public static void applyPolicyChannel(int eventType) {
		PolicyStore policies = new PolicyStore();
		if (eventType == 1) {
			Policy globalPolicy = policies.getPolicy("settings_global", 1);
			// The id is set on a freshly loaded policy and not saved here; every call writes the
			// same fixed value before copying it to all three notifiers.
			globalPolicy.setVoicemailNotificationId("globalGroups");
			messageNotification.channelId = globalPolicy.voicemailNotificationId;
			missedCallNotification.channelId = globalPolicy.voicemailNotificationId;
			voicemailNotification.channelId = globalPolicy.voicemailNotificationId;
		} else {
			Policy globalPolicy = policies.getPolicy("settings_global", 0);
			globalPolicy.setMessageNotificationId("globalMessage");
			messageNotification.channelId = globalPolicy.messageNotificationId;
			missedCallNotification.channelId = globalPolicy.messageNotificationId;
			voicemailNotification.channelId = globalPolicy.messageNotificationId;
		}
	}

	/**
	 * The first call builds the handler thread, observer, manager and notifiers, keeping only the
	 * application context. Every call, first or later, schedules a debounced refresh 500 ms out.
	 */
	public static void init(Context context) {
		if (!initialized) {
			initialized = true;
			HandlerThread notificationHandlerThread = new HandlerThread("NotificationService", Process.THREAD_PRIORITY_BACKGROUND);
			notificationHandlerThread.start();
			NotificationService.handler = new NotificationHandler(notificationHandlerThread.getLooper(), context.getApplicationContext());
			NotificationService.eventObserver = new EventObserver(NotificationService.handler);
			context.getContentResolver().registerContentObserver(EventsContract.FreeChatEvents.CONTENT_URI,
				true, NotificationService.eventObserver);

			context.getContentResolver().registerContentObserver(EventsContract.CallLogEvents.CONTENT_URI,
				true, NotificationService.eventObserver);
			context.getContentResolver().registerContentObserver(EventsContract.VoicemailEvents.CONTENT_URI,
				true, NotificationService.eventObserver);
			context.getContentResolver().registerContentObserver(EventsContract.CallLogEvents.EVENTS_URI,
				true, NotificationService.eventObserver);
			context.getContentResolver().registerContentObserver(EventsContract.GroupChatEvents.CONTENT_URI,
				true, NotificationService.eventObserver);
			NotificationService.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			messageNotification = new ThreadNotifier(context.getApplicationContext(), NotificationService.notificationManager);
			missedCallNotification = new MissedCallNotification(context.getApplicationContext(), NotificationService.notificationManager);
			voicemailNotification = new VoicemailNotification(context.getApplicationContext(), NotificationService.notificationManager);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				boolean groupExists = false;
				// A group named Groups marks earlier setup. When it is absent, both groups and
				// both default channels are created, one channel in Chats and one in Groups.
				for (NotificationChannelGroup it : notificationManager.getNotificationChannelGroups()) {
					if (it.getName().equals("Groups")) {
						groupExists = true;
					}
				}
				if (!groupExists) {
					NotificationChannel notificationChannel = new NotificationChannel("globalMessage:::Chats:::1", "Default", NotificationManager.IMPORTANCE_DEFAULT);
					NotificationChannel groupNotificationChannel = new NotificationChannel("globalGroups:::Groups:::1", "Default", NotificationManager.IMPORTANCE_DEFAULT);

					notificationChannel.setShowBadge(true);
					groupNotificationChannel.setShowBadge(true);

					NotificationChannelGroup chatsGroup = new NotificationChannelGroup("Chats", "Chats");
					NotificationChannelGroup groupChatsGroup = new NotificationChannelGroup("Groups", "Groups");

					notificationChannel.setGroup("Chats");
					groupNotificationChannel.setGroup("Groups");

					notificationManager.createNotificationChannelGroup(chatsGroup);
					notificationManager.createNotificationChannelGroup(groupChatsGroup);
					notificationManager.createNotificationChannel(notificationChannel);
					notificationManager.createNotificationChannel(groupNotificationChannel);
				}
			}
			// This first scheduled pass makes the notifications reflect rows already flagged new
			// at startup.
			NotificationService.handler.removeMessages(1);
			NotificationService.handler.sendEmptyMessageDelayed(1, 500);
		} else {
			NotificationService.handler.removeMessages(1);
			NotificationService.handler.sendEmptyMessageDelayed(1, 500);
		}
	}

	/**
	 * Guards the one-time setup in init; it is set before setup starts, so any later call only
	 * reschedules the refresh.
	 */
	public static boolean initialized = false;

	/**
	 * Keyed 1, 2 and 3, the same type codes the handler uses for calls, voicemails and chats;
	 * LinkedHashMap keeps that insertion order for values().
	 */
	public final static LinkedHashMap<Integer, EventEntry> notifiers = new LinkedHashMap<Integer, EventEntry>();

	static {
		notifiers.put(1, new CallEntryRenderer());
		notifiers.put(2, new VoicemailEntry());
		notifiers.put(3, new ThreadRowBinder());

		final ArrayList<EventEntry> eventEntries = new ArrayList<EventEntry>(notifiers.values());
	}

	/**
	 * Plays the policy's pattern once (repeat index -1), only when a vibrator service exists and
	 * the ringer is not silent, so both normal and vibrate modes vibrate.
	 */
	public static void vibrate(Context context, Policy policy) {
		final long[] vibrationPattern = policy.messageVibrateType.vibrationPattern;
		final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (null != vibrator) {
			final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			final int ringermode = audio.getRingerMode();
			final boolean canVibrate = ringermode != AudioManager.RINGER_MODE_SILENT;
			if (canVibrate) {
				vibrator.vibrate(vibrationPattern, -1);
			}
		}
	}
}
