/*
 * Posts a JSON notice to /groupchat/<number>/conference/notify naming the account by user name and
 * display name, with "t" set to conference. Unlike the form-based group actions, it sends a raw
 * JSON body and states the Content-type in a header. It builds no response object:
 * getActionResponse returns null whatever the server sends.
 */
package app.groupchat.action;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.account2.SettingsManagerImpl;
import app.device.CommonUtils;
import unique.packagename.VippieApplication;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class NotifyConferenceAction implements IHttpAction {

	public GroupChatThreadData thread;

	public NotifyConferenceAction(GroupChatThreadData thread) {
		this.thread = thread;
	}

	@Override
	public Map<String, String> getHeaders(Context ctx) {
		final SettingsManagerImpl values = SettingsManagerImpl.getInstance();
		final String auth = String.format("%s:%s", values.getUserName(), values.getPassword());
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
		headers.put("User-Agent", CommonUtils.getUserAgent());
		headers.put("Content-type", "application/json");
		return headers;
	}

	@Override
	public HttpEntity getRequestBody() {
		try {
			SettingsManagerImpl values = SettingsManagerImpl.getInstance();
			JSONObject json = new JSONObject();
			json.put("cl", values.getUserName());
			json.put("cdn", values.getDisplayName());
			json.put("t", "conference");
			// The explicit UTF-8 charset keeps non-ASCII display names intact in the body.
			StringEntity se = new StringEntity(json.toString(), "UTF-8");
			return se;
		} catch (JSONException e) {

		}
		// The exception is swallowed, so a failed build returns null with nothing logged.
		return null;
	}

	@Override
	public String getUrl() {
		return VippieApplication.getAppState().buildUrl("/groupchat/" + thread.number + "/conference/notify");
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public HttpActionResponse getActionResponse(String responseBody, Map<String, String> headers) {
		// Callers receive null rather than an HttpActionResponse for this request.
		return null;
	}

}
