/*
 * Saves a newly chosen group chat tone into the settings activity's shared preferences under the
 * group chat tone preference's key, then asks the activity to refresh its ringtone display. The
 * new value arrives as an Object and is stored as its string form.
 */
package app.account2;

import android.content.SharedPreferences;
import android.preference.Preference;

import unique.packagename.settings.SettingsNotificationsActivity;

public class NotificationPreferenceListener implements Preference.OnPreferenceChangeListener {
    public final SettingsNotificationsActivity activity;

    public NotificationPreferenceListener(SettingsNotificationsActivity settingsNotificationsActivity) {
        activity = settingsNotificationsActivity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SettingsNotificationsActivity settingsNotificationsActivity = activity;
        String value = String.valueOf(newValue);
        int i = SettingsNotificationsActivity.NO_SELECTION;
        SharedPreferences.Editor edit = settingsNotificationsActivity.preferences.edit();
        edit.putString(settingsNotificationsActivity.groupChatTone.getKey(), value);
        edit.apply();
        activity.onRingtoneChanged();
        // Returning false tells the Preference framework not to store the value itself, so the
        // apply above is the only write.
        return false;
    }
}
