/*
 * Posts a body supplied by the caller to a fixed store URL with HTTP Basic credentials from the
 * settings manager, and reads the reply as a JSON array of strings. The body field must be
 * assigned before the request is sent, because getRequestBody just returns it.
 */
package app.http;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;

import app.account2.SettingsManagerImpl;
import app.logging.AppLogger;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

@SuppressWarnings("deprecation")
public class JsonArrayHttpAction implements IHttpAction {

	public StringEntity body;

	public JsonArrayHttpAction() {}

	@Override
	public String getUrl() {
		return "https://service.example/osand//store.ashx";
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
			// For example, ["a","b"] gives a two-element String array. Text that is not a JSON
			// array lands in the catch and yields FAIL with the exception.
			JSONArray res = new JSONArray(response);
			String[] result = new String[res.length()];
			for (int i = 0; i < res.length(); i++) {
				result[i] = res.getString(i);
			}
			return new HttpActionResponse(HttpActionResponse.Status.OK, result);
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
		// NO_WRAP keeps the Base64 value on one line, so no newline ends up inside the header.
		String base64auth = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
		headers.put("Authorization", "Basic " + base64auth);
		return headers;
	}
}
