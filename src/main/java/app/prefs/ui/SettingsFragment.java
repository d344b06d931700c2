/*
 * Keeps the settings store and the default SharedPreferences in step around a preference screen:
 * values are written into the preferences on create, before the screen is built, and are read back
 * and saved on stop.
 */
package app.prefs.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import app.account2.SettingsStore;
import app.account2.SettingsManagerImpl;

public class SettingsFragment extends PreferenceFragment {

	public SettingsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SettingsManagerImpl.getInstance().settingsStore.writeSettings(PreferenceManager.getDefaultSharedPreferences(getActivity()));

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;
		// Loading from the screen's preferences picks up the user's edits before they are saved.
		settings.loadSettings(getPreferenceScreen().getSharedPreferences());
		settings.saveSettings();
		super.onStop();
	}
}
