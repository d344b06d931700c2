/*
 * Each time it runs, shows a long toast saying that sharing a vCard failed, using the held
 * activity as its context.
 */
package share;

import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import unique.packagename.messages.share.ShareMessagesActivity;

public class VcardShareFailedRunnable implements Runnable {
	public final ShareMessagesActivity activity;

	public VcardShareFailedRunnable(ShareMessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast.makeText(activity, R.string.share_vcard_failed, Toast.LENGTH_LONG).show();
	}
}
