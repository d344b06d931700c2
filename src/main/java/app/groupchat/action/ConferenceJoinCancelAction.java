/*
 * Sends a PUT to the group's conference invite URL, with headers and URL from
 * ConferenceInviteAction and a body that is a JSON array holding one object whose "pid" is the
 * member's extraInfo.
 */
package app.groupchat.action;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;

public class ConferenceJoinCancelAction extends ConferenceInviteAction {

	public final GroupChatMemberData member;

	public ConferenceJoinCancelAction(GroupChatThreadData thread, GroupChatMemberData member) {
		super(thread);
		this.member = member;
	}

	@Override
	public HttpEntity getRequestBody() {
		try {
			// JSONArray
			JSONArray jsonArray = new JSONArray();
			JSONObject objectJson = new JSONObject();
			objectJson.put("pid", member.extraInfo);
			jsonArray.put(objectJson);
			StringEntity se = new StringEntity(jsonArray.toString());
			return se;
		} catch (UnsupportedEncodingException e) {
			// Either failure is logged under the same tag and falls through to return null.
			Log.e("GcJoinConferenceCance", "", e);
		} catch (JSONException e) {
			Log.e("GcJoinConferenceCance", "", e);
		}
		return null;
	}

	@Override
	public HttpActionResponse getActionResponse(String responseBody, Map<String, String> headers) {
		// The response body and headers are ignored: the result is always OK and carries the same
		// thread passed to the constructor.
		final Status status2 = HttpActionResponse.Status.OK;
		return new HttpActionResponse(status2, thread);
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.PUT;
	}

}
