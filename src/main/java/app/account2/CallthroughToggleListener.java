/*
 * Keeps the activity's spinners enabled in step with the callthrough switch, and stores the switch
 * state in the shared settings store.
 */
package app.account2;

import android.widget.CompoundButton;

import unique.packagename.settings.CallthroughActivity;

import app.logging.AppLogger;

public class CallthroughToggleListener implements CompoundButton.OnCheckedChangeListener {

	public final CallthroughActivity activity;
	
	public CallthroughToggleListener(CallthroughActivity callthroughActivity) {
		activity = callthroughActivity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		activity.setSpinnersEnabled(checked);
		SettingsManagerImpl sp = SettingsManagerImpl.getInstance();
		// saveSettings runs only when setBoolean reports true; on false the spinners have already
		// changed but nothing is saved.
		if (sp.settingsStore.setBoolean("settings_key_callthru_enabled", checked)) {
			sp.settingsStore.saveSettings();
			AppLogger.log.verbose("Saved ThruEnabled enabled");
		} else {
			AppLogger.log.warn("Couldn't save ThruEnabled enabled");
		}
	}

}
