/*
 * Sends a JSON body supplied by the caller by POST to the app state's base URL with Basic
 * credentials, and classifies the JSON-object reply as OK or FAIL. The body field has to be set
 * before the request is sent.
 */
package app.http;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.account2.SettingsManagerImpl;
import app.logging.AppLogger;
import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

@SuppressWarnings("deprecation")
public class JsonHttpAction implements IHttpAction {

	public StringEntity body;

	@Override
	public String getUrl() {
		return VippieApplication.getAppState().baseUrl;
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public HttpEntity getRequestBody() {
		return body;
	}

	@Override
	public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {

		try {
			// Parsing only checks that the reply is a JSON object. The returned payload is
			// res.toString(), the re-serialized object, not the raw text.
			JSONObject res = new JSONObject(response);
			// The status depends on whether the raw text contains "error" anywhere, in a key or a
			// value. So {"msg":"no errors"} counts as FAIL and {"ok":1} counts as OK.
			if (!response.contains("error"))
				return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{res.toString()});	
			else
				return new HttpActionResponse(HttpActionResponse.Status.FAIL, new String[]{res.toString()});
			
		} catch (JSONException e) {
			AppLogger.log.debug("HTTP: Problem with parsing json reqest", e);
			return new HttpActionResponse(HttpActionResponse.Status.FAIL, "HTTP: Problem with parsing json reqest", e);
		}
	}

	@Override
	public Map<String, String> getHeaders(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();
		String credentials = String.format("%s:%s", settingsManager.getUserName(), settingsManager.getPassword());
		String base64auth = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
		headers.put("Authorization", "Basic " + base64auth);
		return headers;
	}

}
