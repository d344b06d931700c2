/*
 * Dialog listener for confirming logout: any click calls CommonUtils.registerWorkerThread with
 * false, the activity, an empty string and "logout", without checking which button was pressed.
 */
package app.account2;

import android.content.DialogInterface;

import app.device.CommonUtils;

import unique.packagename.settings.SettingsActivity;

public class LogoutConfirmListener implements DialogInterface.OnClickListener {
	public final SettingsActivity activity;

	public LogoutConfirmListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CommonUtils.registerWorkerThread(false, activity, "", "logout");
	}
}
