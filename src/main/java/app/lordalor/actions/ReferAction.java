/*
 * Background HTTP task that posts a referral form body naming the first target. When a result
 * arrives it stores has_referred in the settings and saves them.
 */
package app.lordalor.actions;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;

import app.account2.SettingsManagerImpl;
import app.http.HttpRequestAsyncTask;
import app.http.JsonArrayHttpAction;
import app.logging.AppLogger;

import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class ReferAction extends HttpRequestAsyncTask
{
    public String[] targets;

    public ReferAction(boolean anonymous, Context context, String[] targets)
    {
        super(anonymous, context);
        this.targets = targets;
    }

    @Override
    public HttpActionResponse doInBackground(IHttpAction... params)
    {
        IHttpAction action = new JsonArrayHttpAction();
        try
        {
            // Only targets[0] is sent, and an empty targets array throws here. URL-encoding keeps
            // '+' and '&' from breaking the form, so "+1 555" becomes "%2B1+555".
            String body = String.format("sm=referral&pm=%s", URLEncoder.encode(targets[0], "UTF-8"));
            ((JsonArrayHttpAction) action).body = new StringEntity(body);
        }
        catch (UnsupportedEncodingException e)
        {
            AppLogger.log.logException(e);
        }

        // Whatever actions the caller passed are replaced by this single action.
        return super.doInBackground(new IHttpAction[]{action});
    }

    @Override
    public void onResult(HttpActionResponse response)
    {
        AppLogger.log.info("ReferUtil: on FinalizeReferAction response result");
        SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();
        // Set to true on every result, whatever the response holds, and saved at once.
        settingsManager.settingsStore.setBoolean("has_referred", true);
        settingsManager.settingsStore.saveSettings();
    }
}
