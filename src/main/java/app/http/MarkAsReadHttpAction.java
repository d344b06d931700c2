/*
 * Tells the chat endpoint under the app state's URL to mark messages as read. getRequestBody packs
 * the ids into a form post with a command and a JSON parameter, and getHeaders adds Basic
 * credentials. getActionResponse maps the plain-text reply to OK or FAIL.
 */
package app.http;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account2.SettingsManagerImpl;
import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

/**
 * This action marks the chat messages with the given ids as read.
 */
public class MarkAsReadHttpAction implements IHttpAction {

	public List<String> ids;

	public MarkAsReadHttpAction(List<String> ids) {
		this.ids = ids;
	}

	@Override
	public String getUrl() {
		return VippieApplication.getAppState().buildUrl("/ch.ashx");
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public HttpEntity getRequestBody() {
		JSONObject params = new JSONObject();
		UrlEncodedFormEntity entity = null;
		try {
			// For example, ids ["4","7"] give the form fields cm=setRead and pm={"id":["4","7"]},
			// which UrlEncodedFormEntity then URL-encodes.
			JSONArray array = new JSONArray();
			for (String s : this.ids) {
				array.put(s);
			}
			params.put("id", array);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
			pairs.add(new BasicNameValuePair("cm", "setRead"));
			pairs.add(new BasicNameValuePair("pm", params.toString()));
			entity = new UrlEncodedFormEntity(pairs);

		} catch (JSONException | UnsupportedEncodingException e) {
			// On a JSON or encoding error the exception is only logged, and null is returned as
			// the body.
			Log.e("MarkAsReadHttpAction", "", e);
		}
		return entity;
	}

	@Override
	public HttpActionResponse getActionResponse(String res, Map<String, String> headers) {
		String statusCode = "200";
		// Only the exact text "200" counts as success.
		if (statusCode.equals(res)) {
			return new HttpActionResponse(HttpActionResponse.Status.OK, null);
		} else {
			// Any other three-character reply is read as a numeric status, so "404" gives FAIL
			// with 404. Three non-digit characters make parseInt throw NumberFormatException out
			// of this method.
			if (res.length() == 3) {
				return new HttpActionResponse(HttpActionResponse.Status.FAIL, Integer.parseInt(res));
			} else {
				// Longer or shorter replies are passed back as FAIL with the raw text.
				return new HttpActionResponse(HttpActionResponse.Status.FAIL, res);
			}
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
