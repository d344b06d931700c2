/*
 * Saves the chosen call tone under the call-tone preference's key and then refreshes that
 * preference's summary. apply writes asynchronously, and returning false tells the Preference
 * framework not to persist the value itself.
 */
package app.contacts.ui;

import android.content.SharedPreferences;
import android.preference.Preference;

import unique.packagename.contacts.CustomNotificationsActivity;

public class NotificationOptionListener implements Preference.OnPreferenceChangeListener
{
	public final CustomNotificationsActivity	activity;

	public NotificationOptionListener(CustomNotificationsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object o)
	{
		CustomNotificationsActivity activity = this.activity;

		// String.valueOf turns a null value into the text "null", and that text is what gets
		// stored.
		String newValue = String.valueOf(o);
		SharedPreferences.Editor editor = activity.preferences.edit();
		Preference callTonePreference = activity.callTonePreference;
		String key = callTonePreference.getKey();
		editor.putString(key, newValue);
		editor.apply();
		activity.updateCallToneSummary();

		return false;
	}
}
