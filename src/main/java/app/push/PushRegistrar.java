/*
 * Registers a push token with the server: it posts the stored login, password and token to the
 * /pn.ashx URL, counts a body of exactly "200" as success and then saves the token in settings.
 * fromUpload picks how the outcome is reported: upload runs set an IsUploaded preference and, on
 * failure, queue a RetryHandler message carrying the same token; other runs notify a non-null
 * callback, which must be a SettingsActivity.
 */
package app.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import app.account2.LogoutAbortToast;
import app.account2.ShowSuccessMessageTask;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import app.http.FastPostHttp;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsActivity;

public final class PushRegistrar implements Runnable {
    /**
     * Sent as the "dt" parameter, and written to the push registration setting only after a "200"
     * reply.
     */
    public final String token;
    public final PushCallback callback;
    /**
     * True routes the outcome to the shared preference flag and the retry; false routes it to the
     * callback, if there is one.
     */
    public final boolean fromUpload;
    public final String label;

    public PushRegistrar(String token, PushCallback callback, boolean fromUpload, String label) {
        this.token    = token;
        this.callback = callback;
        this.fromUpload = fromUpload;
        this.label = label;
    }

    @Override
    public void run() {
        
		final ArrayList<NameValuePair> params = new ArrayList<>(2);
		
		final SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
		params.add(new BasicNameValuePair("l", settings.getUserName()));
		params.add(new BasicNameValuePair("p", settings.getPassword()));
		params.add(new BasicNameValuePair("dt", token));
		params.add(new BasicNameValuePair("t", "p"));
		params.add(new BasicNameValuePair("pp", "fcm")); //firebase cloud messaging
		
		final FastPostHttp http = new FastPostHttp();
		boolean success = false;

		try 
		{
			final String url = VippieApplication.getAppState().buildUrl("/pn.ashx");
			String response = http.execute(
					                params,
					                null,
					                url,
					                null).body;

			// Exact match only; a null body would throw NullPointerException, which the catch
			// below turns into a failure like any other error.
			if (response.equals("200")) 
			{
				// success is set only after saveSettings returns, so a failed save is treated as a
				// failed registration.
				final SettingsStore store = SettingsManagerImpl.getInstance().settingsStore;
				store.settings.get("settings_key_push_reg_id").value = token;
				store.saveSettings();
				success = true;
			}

			Log.i("CloudMessaging","Response: " + response);
		
		} 
		catch(Exception e) 
		{
			Log.e("CloudMessaging", "Error registering for push ", e);
		}
		
    	if (success)
    	{
    		if (fromUpload) {
    			SharedPreferences prefs = VippieApplication.appContext.getSharedPreferences("UploadTokenPreference", Context.MODE_PRIVATE);
    			prefs.edit().putBoolean("IsUploaded", true).apply();
    		} else if(callback != null)
	        {
	            // The cast sits outside the try, so a callback that is not a SettingsActivity
	            // throws ClassCastException out of run.
	            final SettingsActivity activity = (SettingsActivity)callback;
	            VippieApplication.restartMainOnExit = true;
	            activity.accountHandler.post(new ShowSuccessMessageTask(activity));
	        }
    	}
    	else
    	{
    		if (fromUpload) {
				SharedPreferences prefs = VippieApplication.appContext.getSharedPreferences("UploadTokenPreference", Context.MODE_PRIVATE);
				prefs.edit().putBoolean("IsUploaded", false).apply();
				// retry the upload on the main thread after one minute
				Handler retryHandler = new RetryHandler(Looper.getMainLooper());
				Message msg = new Message();
				msg.obj = token;
				retryHandler.sendMessageDelayed(msg, 60000L);
			}
    		else if (callback != null)
	        {
	            final SettingsActivity activity = (SettingsActivity)callback;
	            activity.runOnUiThread(new LogoutAbortToast(activity));
	        }
    	}
    }
}
