/*
 * Global notification settings screen that extends the base notification screen with group-chat
 * tone, light, vibration and popup preferences, backed by a second policy. bindPreferences must
 * assign these fields before bindListeners, applyPolicy and updateAllSummaries dereference them.
 * applyPolicy loads policy 0 for the base preferences and policy 1 for group chat from
 * "settings_global". onSharedPreferenceChanged then mirrors each group-chat edit into
 * groupChatPolicy. On Android O and later, finish rebuilds the group-chat notification channel
 * from that policy, then saves the policy.
 */
package unique.packagename.settings;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.text.TextUtils;

import com.cloudphone.xwebphone.R;

import java.util.List;

import app.policy.PolicyStore;
import app.account2.NotificationPreferenceListener;

import unique.packagename.contacts.CustomNotificationsActivity;
import unique.packagename.features.policies.Policy;
import unique.packagename.settings.preference.PopupNotificationPreference;
import unique.packagename.settings.preference.VibrationPreference;

public class SettingsNotificationsActivity extends CustomNotificationsActivity {

	static final public int NO_SELECTION = 0;
	
	public RingtonePreference groupChatTone;
	public ListPreference groupChatLight;
	public VibrationPreference groupChatVibration;
	public PopupNotificationPreference groupChatPopup;
	public Policy groupChatPolicy;


	/**
	 * An app cannot change a notification channel's sound or vibration after creating it, so
	 * finish deletes the existing channel with the policy's ID and recreates it with the current
	 * settings. If no such channel exists in group "Groups", flag stays false and the channel is
	 * created once below. This relies on applyPolicy having set groupChatPolicy and its ID.
	 */
	@Override
	public void finish() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			VibrationPreference.Type vibrationType = VibrationPreference.Type.TYPE_OFF;
			boolean flag = false;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


			List<NotificationChannel> notificationChannels = mNotificationManager.getNotificationChannels();
			for (NotificationChannel notificationChannel : notificationChannels) {
				// Channels without a group return null here and are skipped, which avoids calling
				// equals on null.
				if (null != notificationChannel.getGroup()) {
					if (notificationChannel.getGroup().equals("Groups") && notificationChannel.getId().equals(groupChatPolicy.voicemailNotificationId)) {
						mNotificationManager.deleteNotificationChannel(groupChatPolicy.voicemailNotificationId);
						groupChatPolicy.addVoicemailGroup();

						NotificationChannel mChannel = new NotificationChannel(groupChatPolicy.voicemailNotificationId, "Default", NotificationManager.IMPORTANCE_DEFAULT);

						mChannel.setShowBadge(true);
						mChannel.setSound(groupChatPolicy.getMessageRingtone(), null);
						// Vibration is on for every vibrate type except TYPE_OFF.
						mChannel.enableVibration(!groupChatPolicy.messageVibrateType.equals(vibrationType));
						mChannel.setGroup("Groups");
						mNotificationManager.createNotificationChannel(mChannel);
						flag = true;
					}
				}
			}
			if (!flag){
				NotificationChannel mChannel = new NotificationChannel(groupChatPolicy.voicemailNotificationId, "Default", NotificationManager.IMPORTANCE_DEFAULT);
				mChannel.setShowBadge(true);
				mChannel.setSound(groupChatPolicy.getMessageRingtone(), null);
				mChannel.enableVibration(!groupChatPolicy.messageVibrateType.equals(vibrationType));
				mChannel.setGroup("Groups");
				mNotificationManager.createNotificationChannel(mChannel);
			}
		}
		// The policy is saved on every API level, not only where channels exist.
		groupChatPolicy.save();
		super.finish();
	}

	@Override
	public void bindPreferences() {
		PreferenceScreen root = this.getPreferenceScreen();
		messageTonePreference = (RingtonePreference) root.findPreference("custom_notifications_message_tone");
		callTonePreference = (RingtonePreference) root.findPreference("custom_notifications_call_tone");
		customNotificationsCheckBox = null;
		callCategoryPreference = root.findPreference("custom_notifications_call_category");
		messageCategoryPreference = root.findPreference("custom_notifications_message_category");
		messageLightPreference = (ListPreference) root.findPreference("custom_notifications_message_light");
		messageVibrationPreference = (VibrationPreference) root.findPreference("custom_notifications_message_vibration");
		messagePopupPreference = (PopupNotificationPreference) root.findPreference("custom_notifications_message_popup_notification");
		callVibrationPreference = (VibrationPreference) root.findPreference("custom_notifications_call_vibration");

		groupChatTone = (RingtonePreference) root.findPreference("custom_notifications_group_chat_tone");
		groupChatLight = (ListPreference) root.findPreference("custom_notifications_group_chat_light");
		groupChatVibration = (VibrationPreference) root.findPreference("custom_notifications_group_chat_vibration");
		groupChatPopup = (PopupNotificationPreference) root.findPreference("custom_notifications_group_chat_popup_notification");
	}


	@Override
	public void bindListeners() {
		groupChatTone.setOnPreferenceChangeListener(new NotificationPreferenceListener(this));
		// The group-chat tone listener is attached before the base class binds its own listeners.
		super.bindListeners();
	}

	@Override
	public void loadFetchValues() {
	}

	@Override
	public void applyPolicy() {
		// Policy 0 fills the base preferences through writePreferences, and policy 1 fills the
		// group-chat ones, both in the same editor. The tone goes through the editor, while light,
		// vibration and popup are set directly on their preference objects.
		PolicyStore policyStore = new PolicyStore();
		policy = policyStore.getPolicy("settings_global", 0);
		SharedPreferences.Editor editor = preferences.edit();
		writePreferences(editor);
		groupChatPolicy = policyStore.getPolicy("settings_global", 1);
		editor.putString(groupChatTone.getKey(), groupChatPolicy.messageRingtone);
		groupChatLight.setValue(groupChatPolicy.messageLightColorHexString);
		groupChatVibration.setSelectedItem(groupChatPolicy.messageVibrateType);
		groupChatPopup.setSelectedItem(groupChatPolicy.messagePopupNotificationType);
		// apply updates the in-memory preferences at once, so the updateAllSummaries call below
		// already reads the new tone through getRingtoneUri.
		editor.apply();
		updateAllSummaries();
		// The IDs are built as, for example, "globalGroups:::Groups:::1". finish later uses the
		// group one to find and recreate the channel.
		groupChatPolicy.setVoicemailNotificationId("globalGroups:::" + "Groups" + ":::" + String.valueOf(1));
		policy.setMessageNotificationId("globalMessage:::" + "Chats"+ ":::" + String.valueOf(1));
	}

	@Override
	public int getPreferencesXml() {
		return R.xml.settings_notifications;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (groupChatTone.getKey().equals(key)){
			onRingtoneChanged();
		} else if (groupChatLight.getKey().equals(key)) {
			updateGroupChatLightSummary();
			groupChatPolicy.messageLightColorHexString = groupChatLight.getValue();
		} else if (groupChatVibration.getKey().equals(key)) {
			// Update the summary
			groupChatVibration.setSummary(groupChatVibration.getEntry());
			groupChatPolicy.messageVibrateType = groupChatVibration.getVibrationType();
		} else if (groupChatPopup.getKey().equals(key)) {
			groupChatPopup.setSummary(groupChatPopup.getEntry());
			// findByValue maps the stored string value back to a popup type for the policy.
			groupChatPolicy.messagePopupNotificationType = (PopupNotificationPreference.Type) groupChatPopup.findByValue(groupChatPopup.getValue());
		} else {
			super.onSharedPreferenceChanged(sharedPreferences, key);
		}
	}

	@Override
	public String getContactName() {
		return "Default";
	}

	@Override
	public void updateAllSummaries() {
		String toneUri = getRingtoneUri();
		groupChatTone.setSummary(getRingtoneTitle(toneUri));
		updateGroupChatLightSummary();
		groupChatVibration.setSummary(groupChatVibration.getEntry());
		groupChatPopup.setSummary(groupChatPopup.getEntry());
		super.updateAllSummaries();
	}
	
	/**
	 * Falls back to the system default notification sound URI when no group-chat tone is stored.
	 */
	public final String getRingtoneUri(){
		return preferences.getString(groupChatTone.getKey(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
	}
	
	public final void onRingtoneChanged(){
		String toneUri = getRingtoneUri();
		groupChatTone.setSummary(getRingtoneTitle(toneUri));
		groupChatPolicy.messageRingtone = getRingtoneUri();
	}
	
	/**
	 * An empty entry, such as a stored value that matches no listed colour, is summarised with the
	 * "none" string.
	 */
	public final void updateGroupChatLightSummary() {
		CharSequence summary = groupChatLight.getEntry();
		if ( TextUtils.isEmpty(summary) ) {
			summary = getString(R.string.messages_light_string_none);
		}
		groupChatLight.setSummary(summary);
	}

	@Override
	public String getToolbarTitle() {
		return getString(R.string.settings_notifications);
	}
}
