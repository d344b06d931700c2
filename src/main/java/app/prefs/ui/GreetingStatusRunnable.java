/*
 * Applies one greeting status to the voicemail preference's UI. It first dismisses the progress
 * dialog if that dialog was shown for an upload. UPLOAD_OK sets up the row's player, DELETE_OK
 * hides the recorder and releases the player, and any other status changes nothing.
 */
package app.prefs.ui;

import android.view.View;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import unique.packagename.settings.preference.PreferenceGreetingVoicemail;
import unique.packagename.voicemail.greeting.GreetingManager;

public class GreetingStatusRunnable implements Runnable {
	public final GreetingListener listener;
	public final GreetingManager.Status status;
	public GreetingStatusRunnable(GreetingListener greetingListener, GreetingManager.Status status) {
		this.listener = greetingListener;
		this.status = status;
	}

	@Override
	public void run() {
		// State 1 is set when an upload starts, so the dialog is dismissed here only for uploads.
		if (listener.voicemail.progressDialog.isShowing() && listener.voicemail.state
				== 1) {
			listener.voicemail.progressDialog.dismiss();
		}

		PreferenceGreetingVoicemail voicemail = listener.voicemail;
		PreferenceGreetingVoicemail.ViewHolder row = listener.holder;
		if (status == GreetingManager.Status.UPLOAD_OK) {
			voicemail.setupPlayer(row);
			Toast.makeText(voicemail.getContext(), voicemail.getContext().getResources().getString(R.string.uploading_success),
					Toast.LENGTH_LONG).show();
		} else if (status == GreetingManager.Status.DELETE_OK) {
			row.recorderLayout.setVisibility(View.GONE);
			voicemail.mediaPlayer.release();
			// Setting the field to null after release records that no player exists any more.
			voicemail.mediaPlayer = null;
			Toast.makeText(voicemail.getContext(), voicemail.getContext().getResources().getString(R.string.deleting_success),
					Toast.LENGTH_LONG).show();
		}
	}
}
