/*
 * Shows the outcome of a top-up purchase on the UI thread. It dismisses the progress dialog that
 * ConfirmClickListener opened and logs the status. On status OK it shows a success toast and the
 * transfer summary; on any other status it shows a failure toast.
 */
package app.topup.ui;

import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

import unique.packagename.features.transfer.MobileTopUpActivity;
import unique.packagename.http.HttpActionResponse;

public class ResultRunnable implements Runnable
{
	public final ConfirmRunnable confirmRunnable;
	public final HttpActionResponse response;

	public ResultRunnable(ConfirmRunnable confirmRunnable, HttpActionResponse response)
	{
		this.confirmRunnable = confirmRunnable;
		this.response = response;
	}

	@Override
	public void run()
	{
		// Reads the activity from the fragment again when the task runs; ConfirmRunnable checked
		// that it was non-null just before posting this task.
		MobileTopUpActivity activity = (MobileTopUpActivity) this.confirmRunnable.listener.fragment.getActivity();
		HttpActionResponse response = this.response;

		activity.progressDialog.dismiss();

		AppLogger.log.info("RESPONSE " + response.getStatus());

		if (HttpActionResponse.Status.OK.equals(response.getStatus()))
		{
			// Only status OK counts as success.
			Toast.makeText(activity, activity.getString(R.string.transfer_succes), Toast.LENGTH_LONG).show();

			activity.showFragment(new TransferSummaryFragment());
		}
		else
		{
			Toast.makeText(activity, activity.getString(R.string.transfer_failed), Toast.LENGTH_LONG).show();
		}
	}
}
