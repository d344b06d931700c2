/*
 * Performs the top-up purchase on a worker thread. It builds a MobileTopUpHttpAction from the
 * looked-up number, the country and operator in the lookup reply, and the chosen product id. It
 * executes the action, then hands the response to ResultRunnable on the UI thread.
 */
package app.topup.ui;

import android.app.Activity;

import org.json.JSONObject;

import app.http.MobileTopUpHttpAction;
import app.device.CommonUtils;

import unique.packagename.features.transfer.MobileTopUpActivity;
import unique.packagename.http.HttpActionResponse;

public class ConfirmRunnable implements Runnable
{
	public final ConfirmClickListener listener;

	public ConfirmRunnable(ConfirmClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		JSONObject json = this.listener.activity.json;
		// selected must have been set by the amount step; a null item fails when productId is
		// read.
		AmountItem item = this.listener.activity.selected;

		MobileTopUpHttpAction topUp = new MobileTopUpHttpAction(this.listener.activity.phoneNumber,
				json.optString("countryName"),
				json.optString("operatorId"), item.productId);

		HttpActionResponse response = CommonUtils.executeHttpActions(this.listener.fragment.getContext(), topUp);

		Activity activity = this.listener.fragment.getActivity();
		// A null activity means the fragment is no longer attached, so the response is dropped.
		if (activity == null)
		{
			return;
		}
		activity.runOnUiThread(new ResultRunnable(this, response));
	}
}
