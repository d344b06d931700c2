/*
 * Builds request parameters for actions on a single plan: the action name under m and a JSON
 * object with the plan id under pm. Subclasses change only the action.
 */
package app.plans.task;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a single plan by its id.
 */
public class GetPlanTask extends PlanAsyncTask {

    public int planId;

    public GetPlanTask(PlanResultListener listener, int id) {
        super(listener);
        planId = id;
    }

    @Override
    public List<NameValuePair> buildParams() {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("m", this.getAction()));

        JSONObject json = new JSONObject();

        try{
            json.put("id", planId);
            // E.g. plan id 7 gives pm = {"id":7}.
            params.add(new BasicNameValuePair("pm",json.toString()));
        } catch (JSONException e) {
            Log.w("Problem with parsing JSON in GetSinglePlanAsyncTask", e);
            // Returning null makes PlanAsyncTask skip the request and report 001.
            return null;
        }

        return params;
    }

    @Override
    public String getAction() {
        return "getPlan";
    }
}
