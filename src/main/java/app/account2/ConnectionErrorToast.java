/*
 * Runnable that shows a long toast about a failed internet connection, using the context of the
 * activity held by the fetch task.
 */
package app.account2;

import android.widget.Toast;

import unique.packagename.settings.CallthroughActivity;

public class ConnectionErrorToast implements Runnable {

	public final CallthroughActivity.FetchNumbersTask callback;
	
	public ConnectionErrorToast(CallthroughActivity.FetchNumbersTask task) {
		callback = task;
	}
	
	@Override
	public void run() {
		Toast.makeText(callback.activity.context, "Problem with internet connection", Toast.LENGTH_LONG).show();
	}

}
