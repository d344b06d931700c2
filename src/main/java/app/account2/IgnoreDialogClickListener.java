/*
 * Dialog click listener that does nothing: the constructor drops its activity argument and onClick
 * ignores every click.
 */
package app.account2;

import android.content.DialogInterface;

import unique.packagename.settings.SettingsActivity;

public class IgnoreDialogClickListener implements DialogInterface.OnClickListener {

		public IgnoreDialogClickListener(SettingsActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

	}
