/*
 * Fetches a group's conference status with a GET to /groupchat/<number>/conference/status, sending
 * no body and the same authenticated headers as the invite actions. The reply updates the held
 * thread in place: each entry of "gm" is applied as a member and each entry of "gg" as a guest,
 * and that same thread object is returned on success.
 */
package app.groupchat.action;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.account2.SettingsManagerImpl;
import app.device.CommonUtils;
import unique.packagename.VippieApplication;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;
import unique.packagename.http.IHttpAction;

public class ConferenceStatusAction implements IHttpAction {

	public GroupChatThreadData thread;

	public ConferenceStatusAction(GroupChatThreadData thread) {
		this.thread = thread;
	}

	@Override
	public HttpActionResponse getActionResponse(String responseBody, Map<String, String> headers) {
		final Status status = Status.FAIL;
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			// update members
			for (int i = 0, len = jsonObject.getJSONArray("gm").length(); i < len; i++) {
				JSONObject memberJson = jsonObject.getJSONArray("gm").getJSONObject(i);
				thread.updateMemberStatus(memberJson, GroupChatMemberData.Type.MEMBER);
			}
			// update guest
			for (int i = 0, len = jsonObject.getJSONArray("gg").length(); i < len; i++) {
				JSONObject guestJson = jsonObject.getJSONArray("gg").getJSONObject(i);
				thread.updateMemberStatus(guestJson, GroupChatMemberData.Type.GUEST);
			}
			return new HttpActionResponse(Status.OK, thread);
		} catch (JSONException e) {
			// A non-JSON body is read as a numeric error code, so 404 gives FAIL with 404; any
			// other text gives FAIL with 999.
			try {
				return new HttpActionResponse(status, Integer.parseInt(responseBody));
			} catch (NumberFormatException e2) {
				return new HttpActionResponse(status, 999);
			}
		}
	}

	@Override
	public Map<String, String> getHeaders(Context ctx) {
		final SettingsManagerImpl values = SettingsManagerImpl.getInstance();
		final String auth = String.format("%s:%s", values.getUserName(), values.getPassword());
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
		headers.put("User-Agent", CommonUtils.getUserAgent());
		headers.put("groupId", thread.number);
		return headers;
	}

	@Override
	public HttpEntity getRequestBody() {
		// A null body goes with the GET returned by getHttpMethod.
		return null;
	}

	@Override
	public String getUrl() {
		return VippieApplication.getAppState().buildUrl("/groupchat/" + thread.number + "/conference/status");
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.GET;
	}


}
