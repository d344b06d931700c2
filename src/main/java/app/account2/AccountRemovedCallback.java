package app.account2;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsActivity;

/**
 * Callback on account removal
 *
 */
public class AccountRemovedCallback implements AccountManagerCallback<Boolean> {
	public final SettingsActivity activity;
	public AccountRemovedCallback(SettingsActivity settingsActivity) {
		activity = settingsActivity;
	}
	
	@Override
	public void run(AccountManagerFuture<Boolean> future) {
		// User data is cleared before onDeleteAccount runs. The future's result is never read, so
		// both steps run whatever it holds.
		VippieApplication.clearUserData(activity);
		SettingsActivity.onDeleteAccount(activity);
	}
}
