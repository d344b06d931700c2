/*
 * Runnable that DeactivateAccountTask posts after a successful deactivation; it sends what code 1
 * to the activity's account handler.
 */
package app.account2;

import unique.packagename.settings.SettingsActivity;

public class ShowSuccessMessageTask implements Runnable {
	public final SettingsActivity activity;

	public ShowSuccessMessageTask(SettingsActivity settingsActivity) {
		activity = settingsActivity;
	}

	@Override
	public void run() {
		activity.accountHandler.sendEmptyMessage(1);
	}
}
