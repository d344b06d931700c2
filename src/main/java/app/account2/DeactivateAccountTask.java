package app.account2;

import android.preference.Preference;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.http.FastPostHttp;
import app.util.StringHelpers;

import app.logging.AppLogger;

import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsActivity;

/**
 * Posts the stored user name and password to /remove.ashx and reports the outcome through the
 * activity's handler.
 */
public class DeactivateAccountTask implements Runnable {

	public final SettingsActivity activity;

	public DeactivateAccountTask(SettingsActivity settingsActivity) {
		activity = settingsActivity;
	}

	@Override
	public void run() {
		SettingsActivity activity = this.activity;
		Preference.OnPreferenceChangeListener listener = SettingsActivity.summaryChangeListener;
		Objects.requireNonNull(activity);
		String ccResponse = null;
		ArrayList<NameValuePair> nvps;
		nvps = new ArrayList<NameValuePair>(2);
		SettingsManagerImpl sp = SettingsManagerImpl.getInstance();
		nvps.add(new BasicNameValuePair("l", sp.getUserName()));
		nvps.add(new BasicNameValuePair("p", sp.getPassword()));
		FastPostHttp req = new FastPostHttp();
		try {
			// Any exception is logged, leaves ccResponse null and shows the failure toast.
			ccResponse = req.execute(nvps, null, VippieApplication.getAppState().buildUrl("/remove.ashx"), null).body;
		} catch (Exception e) {
			AppLogger.log.error("Error deactivating account ", e);
			this.activity.accountHandler.post(new DeactivateFailureToast(this));
		}
		String message = StringHelpers.concatTwoStrings(
				"SettingsActivity: ws response after deactivate: ", ccResponse);
		AppLogger.log.debug(message);
		// A null body returned without an exception shows nothing at all. Only the exact body "200"
		// counts as success; any other body, even with whitespace, shows the failure toast.
		if (ccResponse != null) {
			if ("200".equals(ccResponse)) {
				activity.accountHandler.post(new ShowSuccessMessageTask(activity));
			} else {
				this.activity.accountHandler.post(new DeactivateFailureToast(this));
			}
		}
	}

}
