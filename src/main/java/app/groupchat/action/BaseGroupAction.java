/*
 * Shared base for the group chat commands: each subclass names its action and builds a JSON
 * payload, and this class posts both as a UTF-8 form to the single /gch.ashx endpoint with Basic
 * authentication from the stored account. The server tells commands apart only by the "gm" form
 * field. Replies are read as JSON holding a "mid" string, or else as a bare numeric error code.
 */
package app.groupchat.action;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.account2.SettingsManagerImpl;
import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;
import unique.packagename.http.IHttpAction;

public abstract class BaseGroupAction implements IHttpAction {

	/**
	 * On success the result holds the "mid" value alone; a body like 403 fails JSON parsing and
	 * yields FAIL with 403, while text like Error yields FAIL with 999.
	 */
	@Override
	public HttpActionResponse getActionResponse(String responseBody, Map<String, String> headers) {
		final Status status = Status.FAIL;
		try {
			JSONObject responseJson = new JSONObject(responseBody);
			return new HttpActionResponse(Status.OK, new String[] { responseJson.getString("mid") });
		} catch (final JSONException ex) {
			// the result might be an error code instead of JSON
			try {
				return new HttpActionResponse(status, Integer.parseInt(responseBody));
			} catch (final NumberFormatException e) {
				return new HttpActionResponse(status, 999);
			}
		}
	}

	@Override
	public Map<String, String> getHeaders(Context ctx) {
		final SettingsManagerImpl values = SettingsManagerImpl.getInstance();
		final String auth = String.format("%s:%s", values.getUserName(), values.getPassword());
		final Map<String, String> headers = new HashMap<String, String>();
		// NO_WRAP keeps the encoded credentials on one line, as a header value needs.
		headers.put("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
		return headers;
	}

	@Override
	public HttpEntity getRequestBody() {
		try {
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("gm", getActionName()));
			// buildPayload must not return null here, since toString is called on its result
			// directly.
			nameValuePairs.add(new BasicNameValuePair("pm", buildPayload().toString()));
			return new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	public String getUrl() {
		return VippieApplication.getAppState().buildUrl("/gch.ashx");
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	public abstract JSONObject buildPayload();

	public abstract String getActionName();

}
