package app.topup.ui;

import android.view.View;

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
		// Network work must stay off the UI thread, and every tap starts a new request thread.
		new Thread(new ConfirmRunnable(this)).start();
	}
}
