/*
 * Posts plain and encrypted data as one JSON object to the billing server URL stored in settings,
 * and reads back a JSON array of ids. The request body is an object with the keys plainData and
 * encryptedData. The reply is copied into a String array, so a reply of ["a","b"] gives OK with
 * two ids. The action supplies no headers of its own.
 */
package app.http;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account2.SettingsManagerImpl;
import app.logging.AppLogger;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class FinalizeTransactionHttpAction implements IHttpAction {

    public String plainData;
    public String encryptedData;

    public FinalizeTransactionHttpAction(String plainData, String encryptedData) {
        this.plainData = plainData;
        this.encryptedData = encryptedData;
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }


    @Override
    public HttpActionResponse getActionResponse(String s, Map<String, String> headers) {
        // Any reply that is not a JSON array, including an empty one, yields FAIL carrying the
        // parse exception instead of ids.
        try {
            JSONArray jsonArray = new JSONArray(s);
            String[] ids = new String[jsonArray.length()];

            for(int i=0;i<jsonArray.length();i++){
                String id = jsonArray.getString(i);
                ids[i] = id;
            }
            return new HttpActionResponse(HttpActionResponse.Status.OK, ids);

        } catch (JSONException e) {
            AppLogger.log.error("HTTP: Problem with parsing json reqest", e);
            return new HttpActionResponse(HttpActionResponse.Status.FAIL, "HTTP: Problem with parsing json reqest", e);
        }
    }

    @Override
    public HttpEntity getRequestBody() {
        // Null is returned if building the JSON or the entity fails; HttpRequestAsyncTask then
        // sends the POST without a body.
        HttpEntity requestRes = null;
        JSONObject json = new JSONObject();
        try {
            json.put("plainData", plainData);
            json.put("encryptedData", encryptedData);

            requestRes = new StringEntity(json.toString());
        } catch (JSONException e) {
            AppLogger.log.error("HttpAction.FinalizeTranaction: Problems with creating JSON object", e);
        } catch (UnsupportedEncodingException e) {
            AppLogger.log.logException(e);
        }

        return requestRes;
    }

    @Override
    public String getUrl() {
        // Uses the stored billing_server_url setting directly as the full URL, without the app's
        // buildUrl.
        return SettingsManagerImpl.getInstance().settingsStore.settings.get("billing_server_url").value;
    }

    @Override
    public Map<String, String> getHeaders(Context context) {
        // With null, HttpRequestAsyncTask sends only its own device and User-Agent headers.
        return null;
    }
}
