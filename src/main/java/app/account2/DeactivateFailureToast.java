/*
 * Runnable that DeactivateAccountTask posts when deactivation fails; it shows a long toast with
 * the error_deactivating text, using the task's activity as the context.
 */
package app.account2;

import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

public class DeactivateFailureToast implements Runnable {
	public final DeactivateAccountTask deactivateTask;

	public DeactivateFailureToast(DeactivateAccountTask task) {
		deactivateTask = task;
	}
	
	@Override
	public void run() {
		PreferenceActivity activity = deactivateTask.activity;
		Toast.makeText(activity, activity
				.getText(R.string.error_deactivating),
				Toast.LENGTH_LONG).show();
	}
}
