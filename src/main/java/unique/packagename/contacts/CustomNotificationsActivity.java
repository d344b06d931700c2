/*
 * Edits one target's custom notification settings (tones, light, vibration, popup), which are held
 * in a Policy built from fetch values passed in the intent. onCreate must run in a fixed order:
 * read the fetch values, look up the preference widgets, attach listeners, then have applyPolicy
 * build the Policy and copy its values into shared preferences and the widgets. While the screen
 * is started, shared-preference changes are copied back into Policy fields. On finish the Policy
 * is saved, and on Android O and later a notification channel is deleted and created again,
 * because an app cannot change a channel's sound or vibration after creating it.
 */
package unique.packagename.contacts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.text.TextUtils;

import com.cloudphone.xwebphone.R;

import java.util.List;

import app.base.SettingsActivity2;
import app.contacts.ui.NotificationOptionListener;
import app.contacts.ui.NotificationSettingListener;
import app.policy.PolicyStore;

import unique.packagename.features.policies.Policy;
import unique.packagename.settings.preference.PopupNotificationPreference;
import unique.packagename.settings.preference.VibrationPreference;

public class CustomNotificationsActivity extends SettingsActivity2 implements Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    public ListPreference messageLightPreference;
    public RingtonePreference messageTonePreference;
    public RingtonePreference callTonePreference;
    public VibrationPreference messageVibrationPreference;
    public VibrationPreference callVibrationPreference;
    public PopupNotificationPreference messagePopupPreference;
    public CheckBoxPreference customNotificationsCheckBox;
    public SharedPreferences preferences;
    /**
     * Parcelable from the intent. It chooses the Policy, and its type picks the voicemail or the
     * message channel in finish.
     */
    public Policy.FetchValues fetchValues;
    /**
     * Collects every edit made on this screen and is written out by policy.save() in finish.
     */
    public Policy policy;
    public String contactName;
    public Preference callCategoryPreference;
    public Preference messageCategoryPreference;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be inflated before bindPreferences can find them by key.
        addPreferencesFromResource(getPreferencesXml());

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // applyPolicy reads both fetchValues and the bound widgets, so it has to come after these
        // two calls.
        loadFetchValues();
        bindPreferences();
        bindListeners();
        applyPolicy();
		// Used only as the channel name in finish. It is null when the extra is absent.
		contactName = getIntent().getStringExtra("EXTRA_NAME");
    }
    
    @Override
    public void finish() {
    	// A non-zero fetch type selects the voicemail channel in the "Groups" group. Type zero
    	// selects the message channel in "Chats". Both branches need API 26 for channels.
    	if (fetchValues != null && fetchValues.type != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    		List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
    		boolean channelFound = false;
    		// A matching voicemail channel is deleted and created again under the same id,
    		// carrying the current ringtone and vibration settings.
    		for (NotificationChannel channel : notificationChannels) {
    			if (channel.getGroup() != null && channel.getGroup().equals("Groups")) {
    				if (channel.getId().equals(policy.voicemailNotificationId)) {
    					notificationManager.deleteNotificationChannel(policy.voicemailNotificationId);
    					policy.addVoicemailGroup();
    					NotificationChannel notificationChannel = new NotificationChannel(policy.voicemailNotificationId,
    							getContactName(), NotificationManager.IMPORTANCE_DEFAULT);
    					notificationChannel.setShowBadge(true);
    					notificationChannel.setSound(policy.getMessageRingtone(), null);
    					notificationChannel.enableVibration(!policy.messageVibrateType.equals(VibrationPreference.Type.TYPE_OFF));
    					notificationChannel.setGroup("Groups");
    					notificationManager.createNotificationChannel(notificationChannel);
    					channelFound = true;
    				}
				}
    		}
    		// When no matching voicemail channel existed, one is created fresh.
    		if (!channelFound) {
    			NotificationChannel notificationChannel = new NotificationChannel(policy.voicemailNotificationId,
						getContactName(), NotificationManager.IMPORTANCE_DEFAULT);
				notificationChannel.setShowBadge(true);
				notificationChannel.setSound(policy.getMessageRingtone(), null);
				notificationChannel.enableVibration(!policy.messageVibrateType.equals(VibrationPreference.Type.TYPE_OFF));
				notificationChannel.setGroup("Groups");
				notificationManager.createNotificationChannel(notificationChannel);
    		}
    	} else {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    			List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
    			for (NotificationChannel channel : notificationChannels) {
					if (channel.getGroup() != null && channel.getGroup().equals("Chats")) {
						if (channel.getId().equals(policy.messageNotificationId)) {
    						notificationManager.deleteNotificationChannel(policy.messageNotificationId);
							// Derive a new channel id by bumping the trailing counter
							if (TextUtils.isEmpty(policy.messageNotificationId)) {
								policy.messageNotificationId = new StringBuilder()
										.append(policy.messageNotificationId).append(":::").append("Chats").append(":::")
										.append(""+1).toString();
							} else {
								// The text after the last colon must parse as a long. Example:
								// "abc:::Chats:::3" yields index 3, and the new id becomes
								// "abc:::Chats:::3:::Chats:::4", so the new channel never reuses
								// the deleted id.
								long index = Long.parseLong(policy.messageNotificationId.substring(policy.messageNotificationId.lastIndexOf(":") + 1));
								policy.messageNotificationId = new StringBuilder()
										.append(policy.messageNotificationId).append(":::").append("Chats").append(":::")
										.append("" + (index + 1L)).toString();
							}
    						NotificationChannel notificationChannel = new NotificationChannel(policy.messageNotificationId,
    								getContactName(), NotificationManager.IMPORTANCE_DEFAULT);
    						notificationChannel.setShowBadge(true);
    						notificationChannel.setSound(policy.getMessageRingtone(), null);
    						notificationChannel.enableVibration(!policy.messageVibrateType.equals(VibrationPreference.Type.TYPE_OFF));
    						notificationChannel.setGroup("Chats");
    						notificationManager.createNotificationChannel(notificationChannel);
    					}
					}
				}
    			// Runs whether or not the loop matched, so a target with no existing Chats channel
    			// still gets one under its current message id.
    			NotificationChannel notificationChannel = new NotificationChannel(policy.messageNotificationId,
						getContactName(), NotificationManager.IMPORTANCE_DEFAULT);
				notificationChannel.setShowBadge(true);
				notificationChannel.setSound(policy.getMessageRingtone(), null);
				notificationChannel.enableVibration(!policy.messageVibrateType.equals(VibrationPreference.Type.TYPE_OFF));
				notificationChannel.setGroup("Chats");
				notificationManager.createNotificationChannel(notificationChannel);
    		}
    	}
    	// The Policy is saved on every SDK level, even where no channel work is done.
    	policy.save();
        super.finish();
    }

    public String getContactName() {
		return contactName;
	}

	public int getPreferencesXml() {
        return R.xml.contact_info_custom_notifications;
    }
    
    @Override
    public String getToolbarTitle() {
        return getString(R.string.contact_info_custom_notifications_title);
    }
    
    @Override
    public void onStart() {
        // Registered in onStart and removed in onStop, so widget changes reach the Policy only
        // while the screen is visible. Writes made during onCreate arrive before registration and
        // are not echoed back.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        super.onStart();
    }
    
    @Override
    public void onStop() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

	public void applyPolicy() {
		// Both channel ids start from the same identifier. finish may later extend the message id.
		policy = new PolicyStore().getPolicyForValues(fetchValues);
		policy.setVoicemailNotificationId(fetchValues.identifier);
		policy.setMessageNotificationId(fetchValues.identifier);
    	
    	// writePreferences stores the tone values through the editor and sets light, vibration and
    	// popup directly on their widgets.
    	SharedPreferences.Editor editor = preferences.edit();
    	writePreferences(editor);
    	// Apply the edits!
    	editor.apply();
    	// A type-1 policy has no call settings, so the whole call category is hidden. The field
    	// still points to it, and later setEnabled calls touch the detached preference.
    	if (policy.type == 1) {
    		PreferenceScreen screen = getPreferenceScreen();
    		screen.removePreference(callCategoryPreference);
    	}
        // apply() updates the in-memory preferences at once, so the tone summaries read here
        // already see the policy values.
        updateAllSummaries();
    }
    
    public void writePreferences(SharedPreferences.Editor editor) {
    	// The checkbox is null when the XML does not contain it. The category enable states follow
    	// it only when it exists.
    	if (customNotificationsCheckBox != null) {
    		editor.putBoolean(customNotificationsCheckBox.getKey(), policy.enableCustomNotification);
    		customNotificationsCheckBox.setChecked(policy.enableCustomNotification);
    		boolean value = policy.enableCustomNotification;
    		messageCategoryPreference.setEnabled(value);
    		callCategoryPreference.setEnabled(value);
    	}
		editor.putString(callTonePreference.getKey(), policy.callRingtone);
		editor.putString(messageTonePreference.getKey(), policy.messageRingtone);
		messageLightPreference.setValue(policy.messageLightColorHexString);
		messageVibrationPreference.setSelectedItem(policy.messageVibrateType);
		messagePopupPreference.setSelectedItem(policy.messagePopupNotificationType);
    	callVibrationPreference.setSelectedItem(policy.callVibrate);
    }
    
    public void bindListeners() {
    	messageTonePreference.setOnPreferenceChangeListener(new NotificationSettingListener(this));
    	callTonePreference.setOnPreferenceChangeListener(new NotificationOptionListener(this));
    	if (customNotificationsCheckBox != null) {
    		customNotificationsCheckBox.setOnPreferenceClickListener(this);
    	}
    }
    
    public void bindPreferences() {
    	PreferenceScreen screen = getPreferenceScreen();
    	
    	// Keys must match the preference XML. A missing key gives null, and a mismatched type
    	// fails the cast.
    	messageTonePreference = (RingtonePreference) screen.findPreference("custom_notifications_message_tone");
    	callTonePreference = (RingtonePreference) screen.findPreference("custom_notifications_call_tone");
    	customNotificationsCheckBox = (CheckBoxPreference) screen.findPreference("use_custom_notifications");
		callCategoryPreference = screen.findPreference("custom_notifications_call_category");
    	messageCategoryPreference = screen.findPreference("custom_notifications_message_category");
		messageLightPreference = (ListPreference) screen.findPreference("custom_notifications_message_light");
		messageVibrationPreference = (VibrationPreference) screen.findPreference("custom_notifications_message_vibration");
		messagePopupPreference = (PopupNotificationPreference) screen.findPreference("custom_notifications_message_popup_notification");
		callVibrationPreference = (VibrationPreference) screen.findPreference("custom_notifications_call_vibration");
    }

	public void loadFetchValues() {
		// getExtras() returns null when the intent has no extras at all.
		fetchValues = (Policy.FetchValues) getIntent().getExtras().getParcelable("policy_fetch_values");
	}

    /**
     * Falls back to the system default ringtone when the key was never written. A stored empty
     * string means silent.
     */
    public final String getCallToneUri() {
        return preferences.getString(callTonePreference.getKey(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
    }
    
    public final String getMessageToneUri() {
        return preferences.getString(messageTonePreference.getKey(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	// Tone changes refresh the summary and copy the URI into the Policy. Light, vibration and
    	// popup changes copy the widget's current value into the Policy.
    	if (messageTonePreference.getKey().equals(key)) {
            updateMessageToneSummary();
        } else if (callTonePreference.getKey().equals(key)) {
            updateCallToneSummary();
        } else if (messageLightPreference.getKey().equals(key)) {
			updateLightSummary();
			policy.messageLightColorHexString = messageLightPreference.getValue();
        } else if (messageVibrationPreference.getKey().equals(key)) {
        	messageVibrationPreference.setSummary(messageVibrationPreference.getEntry());
        	policy.messageVibrateType = messageVibrationPreference.getVibrationType();
        } else if (callVibrationPreference.getKey().equals(key)) {
        	callVibrationPreference.setSummary(callVibrationPreference.getEntry());
        	policy.callVibrate = callVibrationPreference.getVibrationType();
        } else if (messagePopupPreference.getKey().equals(key)) {
        	messagePopupPreference.setSummary(messagePopupPreference.getEntry());
        	// findByValue maps the stored string back to a popup type, which is cast to the enum.
        	policy.messagePopupNotificationType = (PopupNotificationPreference.Type) messagePopupPreference
					.findByValue(messagePopupPreference.getValue());
        }
    }
    
    public String getRingtoneTitle(String uri) {
        final String title;

        // An empty URI shows the "silent" label. A URI that RingtoneManager cannot resolve leaves
        // the summary blank.
        if (uri.equals("")) {
            title = getString(R.string.contact_info_custom_notifications_silent);
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(uri));
            if (ringtone != null) {
                title = ringtone.getTitle(this);
            } else {
                title = "";
            }
        }

        return title;
    }
    
    
    public void updateAllSummaries() {
        final String callToneUri = getCallToneUri();
        callTonePreference.setSummary(getRingtoneTitle(callToneUri));
        final String messageToneUri = getMessageToneUri();
        messageTonePreference.setSummary(getRingtoneTitle(messageToneUri));
        updateLightSummary();
        messageVibrationPreference.setSummary(messageVibrationPreference.getEntry());
        messagePopupPreference.setSummary(messagePopupPreference.getEntry());
        callVibrationPreference.setSummary(callVibrationPreference.getEntry());
    }
    
    public final void updateCallToneSummary() {
        final String uri =  getCallToneUri();
        callTonePreference.setSummary(getRingtoneTitle(uri));
        // Reads the preference again rather than reusing uri; both reads return the same value.
        policy.callRingtone = getCallToneUri();
    }

    public final void updateMessageToneSummary() {
        final String uri = getMessageToneUri();
        messageTonePreference.setSummary(getRingtoneTitle(uri));
        policy.messageRingtone = getMessageToneUri();
    }

    public final void updateLightSummary() {
        CharSequence entry = messageLightPreference.getEntry();
        // When the stored value matches no entry, getEntry is empty and the "none" label is shown.
        CharSequence summary = TextUtils.isEmpty(entry) ? getString(R.string.messages_light_string_none) : entry;
        messageLightPreference.setSummary(summary);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // For a CheckBoxPreference, the click listener runs after the box toggles, so isChecked
        // already holds the new state. Returning false lets the default click handling, such as
        // the ringtone picker, go ahead.
        if (messageTonePreference.getKey().equals(key)) {
            updateMessageToneSummary();
        } else if (callTonePreference.getKey().equals(key)) {
            updateCallToneSummary();
        } else if (customNotificationsCheckBox.getKey().equals(key)) {
        	if (customNotificationsCheckBox != null) {
        		boolean value = customNotificationsCheckBox.isChecked();
        		messageCategoryPreference.setEnabled(value);
        		callCategoryPreference.setEnabled(value);
        		policy.enableCustomNotification = customNotificationsCheckBox.isChecked();
        	}
        }
        return false;
    }
}
