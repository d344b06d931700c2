/*
 * Toggles greeting recording from the record button. A click while recording stops the recording,
 * shows an upload progress dialog and synchronizes the greeting; any other click starts recording.
 */
package app.prefs.ui;

import android.view.View;

import unique.packagename.settings.preference.PreferenceGreetingVoicemail;

public class VoicemailRecordClickListener implements
		View.OnClickListener {
	public final PreferenceGreetingVoicemail voicemail;
	public final PreferenceGreetingVoicemail.ViewHolder row;
	public VoicemailRecordClickListener(PreferenceGreetingVoicemail preferenceGreetingVoicemail, PreferenceGreetingVoicemail.ViewHolder viewHolder) {
		this.voicemail = preferenceGreetingVoicemail;
		this.row = viewHolder;
	}

	@Override
	public void onClick(View v) {
		// The listener is removed at once and is only restored by VoicemailRecordRunnable one
		// second later, so repeated taps in that time are ignored.
		row.recordButton.setOnClickListener(null);

		// When there is no recorder yet, the click always starts recording.
		if (voicemail.recorder != null) {
			if (voicemail.recording) {
				row.infoText.setText("Press to start recording");
				voicemail.stopRecording();
				//deploy recording here
				voicemail.progressDialog.setMessage("Progress upload");
				voicemail.progressDialog.show();
				// 1 marks an upload in progress
				voicemail.state = 1;
				voicemail.synchronizeGreeting();
			} else {
				row.infoText.setText("Press to stop recording");
				PreferenceGreetingVoicemail.startRecording(voicemail);
			}
		} else {
			row.infoText.setText("Press to stop recording");
			PreferenceGreetingVoicemail.startRecording(voicemail);
		}

		// Posting on the button runs the re-arming runnable on the button's UI thread after 1000
		// ms.
		row.recordButton.postDelayed(
				new VoicemailRecordRunnable(voicemail, row),
				1000);
	}
}
