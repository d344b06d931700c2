/*
 * Fetches thread records with a conditional GET, sending Basic credentials and the stored
 * If-Modified-Since value. getActionResponse turns a JSON array reply into a map of ThreadData
 * keyed by number and reports OK. Any other reply is reported as FAIL.
 */
package app.events.sync;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import app.account2.SettingsManagerImpl;
import app.device.CommonUtils;
import app.util.StringHelpers;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class ThreadsFetchAction implements IHttpAction {
    /**
     * Sent as given in the If-Modified-Since header; this class neither formats nor checks it.
     */
    public String ifModifiedSince;

    public ThreadsFetchAction(String ifModifiedSince) {
        this.ifModifiedSince = ifModifiedSince;
    }

    @Override
    public String getUrl() {
        String url = VippieApplication.getAppState().buildUrl("/v2/history/events/flags/threads");
        return url;
    }

    @Override
    public Map<String, String> getHeaders(Context appContext) {
        Map<String, String> result = new HashMap<String, String>();
        SettingsManagerImpl settings = SettingsManagerImpl.getInstance();

        // Credentials are joined as name:password and Base64-encoded with NO_WRAP. No Content-Type
        // is set because the request has no body.
        String out = String.format("%s:%s", settings.getUserName(), settings.getPassword());
        String auth = StringHelpers.newStringBuilder("Basic ").append(Base64.encodeToString(out.getBytes(), Base64.NO_WRAP)).toString();
        result.put("Authorization", auth);
        String ua = CommonUtils.getUserAgent();
        result.put("User-Agent", ua);
        result.put("If-Modified-Since", ifModifiedSince);
        return result;
    }

    @Override
    public HttpEntity getRequestBody() {
        return null;
    }

    @Override
    public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
        try {
            // Bodies of two characters or fewer, such as [] or an empty string, skip parsing and
            // yield FAIL, so an empty thread list is reported as a failure.
            if (response.length() > 2) {
                JSONArray arr = new JSONArray(response);
                int length = arr.length();
                Map<String, ThreadData> threadDataList = new HashMap<>();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = arr.getJSONObject(i);
                    ThreadData th = new ThreadData(jsonObject);
                    // Threads sharing a number overwrite one another, so the last one in the array
                    // wins.
                    threadDataList.put(th.number, th);
                }

                return new HttpActionResponse(HttpActionResponse.Status.OK, headers, null, threadDataList);
            }
        } catch (JSONException e) {
            //ignore
        }
        // Reached for short bodies and for any JSONException, whose details are dropped.
        return new HttpActionResponse(HttpActionResponse.Status.FAIL, "Failed to fetch data", new IllegalArgumentException());
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }
}
