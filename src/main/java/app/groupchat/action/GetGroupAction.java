/*
 * Sends the getGroup action with just a numeric thread id through BaseGroupAction. Built from an
 * id alone, it creates a new GroupChatThreadData from the reply; built from an existing thread, it
 * updates that object in place and returns it.
 */
package app.groupchat.action;

import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;

public class GetGroupAction extends BaseGroupAction {

	public String threadId;

	public GroupChatThreadData thread;

	public GetGroupAction(String threadId) {
		this.threadId = threadId;
	}

	public GetGroupAction(GroupChatThreadData thread) {
		// The thread's number serves as the id sent in the payload.
		this.threadId = thread.number;
		this.thread = thread;
	}

	@Override
	public HttpActionResponse getActionResponse(String responseBody, Map<String, String> headers) {
		final Status status = Status.FAIL;
		final Status okStatus = HttpActionResponse.Status.OK;
		try {
			// The branch rests on which constructor ran, since only the thread constructor sets
			// thread.
			if (thread == null) {
				GroupChatThreadData newThread = new GroupChatThreadData(threadId, new JSONObject(responseBody));
				return new HttpActionResponse(okStatus, newThread);
			} else {
				thread.updateFromJson(new JSONObject(responseBody));
				return new HttpActionResponse(okStatus, thread);
			}
		} catch (JSONException e) {
			// Parse failures are logged before the body is tried as a numeric error code.
			Log.e("GroupChatAction", "", e);
			try {
				return new HttpActionResponse(status, Integer.parseInt(responseBody));
			} catch (final NumberFormatException e2) {
				return new HttpActionResponse(status, 999);
			}
		}

	}

	@Override
	public String getActionName() {
		return "getGroup";
	}

	@Override
	public JSONObject buildPayload() {
		try {
			final JSONObject payload = new JSONObject();
			payload.put("id", Long.parseLong(threadId));
			return payload;
		} catch (final JSONException e) {
			return null;
		}
	}

}
