package app.topup.ui;

import android.app.ProgressDialog;
import android.view.View;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.transfer.MobileTopUpActivity;

public class ConfirmClickListener implements View.OnClickListener
{
	public final MobileTopUpActivity activity;
	public final TopUpSummaryFragment fragment;

	public ConfirmClickListener(TopUpSummaryFragment fragment, MobileTopUpActivity activity)
	{
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// Network work must stay off the UI thread. The dialog, which ResultRunnable dismisses,
		// covers the button while the request runs, so a second tap sends no second top-up.
		this.activity.progressDialog = new ProgressDialog(this.activity);
		this.activity.progressDialog.setTitle(R.string.please_wait);
		this.activity.progressDialog.show();
		new Thread(new ConfirmRunnable(this)).start();
	}
}
