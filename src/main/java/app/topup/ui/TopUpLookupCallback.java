/*
 * Handles the HTTP reply for the top-up flow, branching on the activity's current fragment. On
 * number entry it stores the phone number, the reply and the parsed amounts in the activity, then
 * shows amount selection. On the summary step it checks a boolean result. A non-OK status or
 * malformed JSON shows a failure toast. The progress dialog is dismissed first in every case.
 */
package app.topup.ui;

import android.content.Context;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpRequestAsyncTask;
import app.logging.AppLogger;

import unique.packagename.features.transfer.MobileTopUpActivity;
import unique.packagename.http.HttpActionResponse;

public class TopUpLookupCallback extends HttpRequestAsyncTask
{
	public final MobileTopUpActivity activity;

	public TopUpLookupCallback(MobileTopUpActivity activity, Context context)
	{
		super(context);
		this.activity = activity;
	}

	@Override
	public void onResult(HttpActionResponse response)
	{
		this.activity.progressDialog.dismiss();

		AppLogger.log.info("RESPONSE " + response.getStatus());

		if (HttpActionResponse.Status.OK.equals(response.getStatus()))
		{
			try
			{
				// Only the first response value is parsed as the reply.
				JSONObject result = new JSONObject(response.getValues()[0]);
				TopUpBaseFragment fragment = this.activity.currentFragment;

				// Any other fragment type gets no navigation and no toast.
				if ((fragment instanceof NumberEntryFragment))
				{
					JSONObject json = result.getJSONObject("result");

					this.activity.phoneNumber = json.getString("phoneNumber");
					// value is unused, but a missing operator fails the lookup
					json.getString("operatorId");
					ArrayList items = new ArrayList();

					JSONArray rawAmounts = json.getJSONArray("amounts");
					int i = 0;
					while (i < rawAmounts.length())
					{
						// Each entry is fetched as a string and parsed into its own object; one
						// bad entry aborts the whole list through the JSONException handler.
						JSONObject jsonItem = new JSONObject(rawAmounts.getString(i));

						items.add(new AmountItem(jsonItem));

						i++;
					}

					// Reached only if every amount parsed. A JSONException skips navigation and
					// shows a failure message.
					this.activity.items = items;
					// The activity keeps the full result object, from which ConfirmRunnable later
					// reads countryName and operatorId.
					this.activity.json = json;
					this.activity.showFragment(new AmountSelectFragment());
				}
				else if ((fragment instanceof TopUpSummaryFragment))
				{
					// optBoolean gives false when result is missing or not convertible, so that
					// case shows the failure toast.
					boolean success = result.optBoolean("result");

					if (success)
					{
						this.activity.showFragment(new TransferSummaryFragment());
					}
					else
					{
						Toast.makeText(this.activity, this.activity.getString(R.string.summary_failed), Toast.LENGTH_LONG).show();
					}
				}
			}
			catch (JSONException e)
			{
				AppLogger.log.logException(e);
				Toast.makeText(this.activity, this.activity.getString(R.string.transfer_failed), Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this.activity, this.activity.getString(R.string.transfer_failed), Toast.LENGTH_LONG).show();
		}
	}
}
