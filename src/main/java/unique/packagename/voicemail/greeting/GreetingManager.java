/*
 * Uploads a recorded voicemail greeting as a WAV file through AvatarManager.uploadFile to the
 * "/voicemail/greeting" path and reports the outcome as a Status. UploadTask runs the upload
 * either on an AsyncTask background thread or directly through runUpload. Both paths end in
 * upload(), which turns the response into UPLOAD_OK or UPLOAD_ERROR and hands it to notifyStatus.
 * notifyStatus posts a GreetingStatusRunnable to the UI thread of the Activity that holds the
 * listener's voicemail view.
 */
package unique.packagename.voicemail.greeting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;

import app.prefs.ui.GreetingListener;
import app.prefs.ui.GreetingStatusRunnable;
import app.attachment.upload.AttachmentUploader.UploadResult;

import unique.packagename.features.avatar.AvatarManager;

public class GreetingManager {

	public static enum Status {
		UPLOAD_OK, UPLOAD_ERROR, DELETE_OK, DELETE_ERROR;
	}

	/**
	 * Must be set before an upload for any status to be delivered, and notifyStatus casts it to
	 * GreetingListener, so it must be that type.
	 */
	public StatusListener listener;

	public interface StatusListener{

	}

	public class UploadTask extends AsyncTask<Void, Void, UploadResult>{
		public String filePath;

		public UploadTask(String filePath, String type, ProgressDialog progressDialog){
			super();
			this.filePath = filePath;
		}

		public UploadResult upload() {
			UploadResult result = null;
			// An IOException is printed and reported as UPLOAD_ERROR. A null result then sends no further status.
			try {
				result = AvatarManager.uploadFile(this.filePath, "audio/wav", "/voicemail/greeting");
			} catch (IOException e) {
				e.printStackTrace();
				notifyStatus(GreetingManager.Status.UPLOAD_ERROR);
			}
			if (result != null) {
				// Only the exact response string "200" counts as success; any other text, for
				// example "500", is reported as UPLOAD_ERROR.
				if (result.response.equals("200")) {
					notifyStatus(GreetingManager.Status.UPLOAD_OK);
				} else {
					notifyStatus(GreetingManager.Status.UPLOAD_ERROR);
				}
			}
			return null;
		}

		/**
		 * Runs on the calling thread: onPreExecute is called by hand and then upload(), without
		 * AsyncTask.execute, so doInBackground is not used on this path.
		 */
		public UploadResult runUpload(){
			onPreExecute();
			return upload();
		}

		@Override
		public UploadResult doInBackground(Void... params) {
			return upload();
		}
	}

	public final void notifyStatus(final Status status) {
		if (listener != null) {
			// The listener's voicemail view must have an Activity as its context, because
			// runOnUiThread is taken from it.
			GreetingListener greetingListener = (GreetingListener) listener;
			((Activity) greetingListener.voicemail.getContext()).runOnUiThread(new GreetingStatusRunnable(greetingListener, status));
		}

	}

}
