/*
 * Sends a JSON-RPC 2.0 BalanceTransfer.Do request that moves the given amount to the activity's
 * contactUri. It then reports the parsed reply through TransferActivity.postResult. run only
 * builds the request; the POST itself runs on a second thread that run starts.
 */
package app.topup.ui;

import java.io.IOException;

import app.account2.SettingsManagerImpl;
import app.http.AuthFastPostHttp;
import app.logging.AppLogger;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.transfer.TransferActivity;

public class BalanceTransferRunnable implements Runnable
{
	public final TransferActivity activity;
	public final String amount;

	public BalanceTransferRunnable(TransferActivity activity, String amount)
	{
		this.activity = activity;
		this.amount = amount;
	}

	@Override
	public void run()
	{
		SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
		try
		{
			settings.getUserName();
			settings.getPassword();
		}
		catch (Exception e)
		{
			AppLogger.log.logException(e);
		}
		JSONObject json = new JSONObject();
		try
		{
			json.put("jsonrpc", "2.0");
			json.put("id", "1");
			json.put("method", "BalanceTransfer.Do");

			JSONObject params = new JSONObject();
			// The target is the picked contact's URI. The amount is sent as a string, for example
			// "25".
			params.put("targetLogin", this.activity.contactUri);
			params.put("amount", this.amount);

			json.put("params", params);
		}
		catch (JSONException e)
		{
			AppLogger.log.logException(e);
		}
		final AuthFastPostHttp authPost = new AuthFastPostHttp();
		try
		{
			// If creating the UTF-8 entity throws, the outer handler only logs the error, and no
			// request or result is posted.
			final StringEntity requestEntity = new StringEntity(json.toString(), "UTF-8");
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						JSONObject reply = null;
						// body is the raw reply text; a null body skips parsing and posts a null
						// reply.
						String result = authPost.execute(null, requestEntity, VippieApplication.getAppState().baseUrl, null).body;
						if (result != null) {
							try
							{
								reply = new JSONObject(result);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						// reply is null when the body was null or not valid JSON.
						TransferActivity.postResult(BalanceTransferRunnable.this.activity, reply);
					}
					catch (RuntimeException e)
					{
						// Unexpected failures post an empty object, which the handler can tell
						// apart from a null reply.
						TransferActivity.postResult(BalanceTransferRunnable.this.activity, new JSONObject());
						AppLogger.log.logException(e);
					}
					catch (Exception e)
					{
						TransferActivity.postResult(BalanceTransferRunnable.this.activity, new JSONObject());
						AppLogger.log.logException(e);
					}
				}
			}).start();
		}
		catch (Exception e)
		{
			AppLogger.log.error("Error transfering balance", e);
		}
	}
}
