/*
 * Re-arms the record button after the one-second lockout. It installs a click listener with the
 * same start, stop and upload logic as VoicemailRecordClickListener, and each click posts a new
 * instance of this runnable to re-arm the button again.
 */
package app.prefs.ui;

import android.view.View;

import unique.packagename.settings.preference.PreferenceGreetingVoicemail;

public class VoicemailRecordRunnable implements Runnable {
	public final PreferenceGreetingVoicemail voicemail;
	public final PreferenceGreetingVoicemail.ViewHolder row;
	public VoicemailRecordRunnable(PreferenceGreetingVoicemail preferenceGreetingVoicemail, PreferenceGreetingVoicemail.ViewHolder viewHolder) {
		this.voicemail = preferenceGreetingVoicemail;
		this.row = viewHolder;
	}

	@Override
	public void run() {
		row.recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the listener first blocks further taps until the next posted runnable
				// installs a fresh one.
				row.recordButton.setOnClickListener(null);
				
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
				
				// Each click schedules its own re-arm, so the one-second lockout repeats for every
				// start and stop.
				row.recordButton.postDelayed(new VoicemailRecordRunnable(voicemail, row), 1000);
			}
		});
	}
}
