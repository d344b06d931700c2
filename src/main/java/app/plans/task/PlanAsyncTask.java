/*
 * Base for plan requests: doInBackground posts the parameters from buildParams to /pl.ashx through
 * an authenticated HTTP helper and returns the response body. onPostExecute then hands that body
 * to the listener on the UI thread. Subclasses supply the action name and may add parameters.
 */
package app.plans.task;

import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.http.AuthFastPostHttp;
import app.http.FastPostHttp;

import app.logging.AppLogger;

import unique.packagename.VippieApplication;

public abstract class PlanAsyncTask extends AsyncTask<Void,Void,String> {
    public PlanResultListener listener;

    public PlanAsyncTask(PlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * Default parameters carry only the action name under m.
     */
    public List<NameValuePair> buildParams() {
        List<NameValuePair> request_params = new LinkedList<NameValuePair>();
        request_params.add(new BasicNameValuePair("m", getAction()));
        return request_params;
    }

    @Override
    public String doInBackground(Void... params) {
        AppLogger.log.debug("PlansAsyncTask start doInBackground()");

        FastPostHttp hp = new AuthFastPostHttp();
        List<NameValuePair> request_params = buildParams();

        // A null parameter list means building failed; 001 is returned without a request and,
        // being non-empty, reaches onError.
        if (request_params == null) return "001";

        String path = "/pl.ashx";
        return hp.execute(request_params, null, VippieApplication.getAppState().buildUrl(path), null).body;
    }

    public void onPostExecute(String result) {
        if (listener != null) {
            // Here an empty body means success and any other text is an error; BuyPlanTask
            // overrides this rule.
            if (!result.equals("")) {
                listener.onError(result);
            } else {
                listener.onSuccess(result);
            }
        }
    }

    public abstract String getAction();
}
