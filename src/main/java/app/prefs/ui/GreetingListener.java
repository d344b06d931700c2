/*
 * Pairs a greeting voicemail preference with one of its row view holders, so that
 * GreetingStatusRunnable can reach both when a status arrives.
 */
package app.prefs.ui;

import unique.packagename.settings.preference.PreferenceGreetingVoicemail;
import unique.packagename.voicemail.greeting.GreetingManager;

public class GreetingListener implements
		GreetingManager.StatusListener {
	public final PreferenceGreetingVoicemail.ViewHolder holder;
	public final PreferenceGreetingVoicemail voicemail;
	public GreetingListener(PreferenceGreetingVoicemail voicemail, PreferenceGreetingVoicemail.ViewHolder holder) {
		this.voicemail = voicemail;
		this.holder = holder;
	}
}
