/*
 * No-op dialog listener; the activity passed in is not kept and clicks have no effect.
 */
package app.account2;

import android.content.DialogInterface;

import unique.packagename.settings.SettingsActivity;

public class IgnoreDialogListener implements DialogInterface.OnClickListener {

	public IgnoreDialogListener(SettingsActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
