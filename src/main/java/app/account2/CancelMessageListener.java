/*
 * Dialog button handler that sends an empty message with what code 0 to the settings activity's
 * account handler, whichever button was pressed.
 */
package app.account2;

import android.content.DialogInterface;

import unique.packagename.settings.SettingsActivity;

public class CancelMessageListener implements
		DialogInterface.OnClickListener {
	public final SettingsActivity activity;
	
	public CancelMessageListener(SettingsActivity settingsActivity) {
		activity = settingsActivity;
	}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.accountHandler.sendEmptyMessage(0);
		}
	}
