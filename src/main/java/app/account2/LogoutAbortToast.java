/*
 * Runnable that shows a short toast with the settings_logout_abort_msg string, using the held
 * settings activity as its context.
 */
package app.account2;

import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import unique.packagename.settings.SettingsActivity;

public class LogoutAbortToast implements Runnable {
	public final SettingsActivity activity;

	public LogoutAbortToast(SettingsActivity settingsActivity) {
		activity = settingsActivity;
	}
	
	@Override
	public void run() {
		Toast.makeText(activity, R.string.settings_logout_abort_msg, Toast.LENGTH_SHORT).show();
	}
}
