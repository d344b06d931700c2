/*
 * Each time it runs, shows a long toast saying that sharing a document failed, using the held
 * activity as its context.
 */
package share;

import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import unique.packagename.messages.share.ShareMessagesActivity;

public class DocumentShareFailedRunnable implements Runnable {
	public final ShareMessagesActivity activity;

	public DocumentShareFailedRunnable(ShareMessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast.makeText(activity, R.string.share_document_failed, Toast.LENGTH_LONG).show();
	}
}
