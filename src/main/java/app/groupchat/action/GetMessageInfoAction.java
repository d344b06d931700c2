/*
 * Sends the getMessageInfo action with numeric thread and member ids and expects a JSON array in
 * reply, which is returned as is on success.
 */
package app.groupchat.action;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;

public class GetMessageInfoAction extends BaseGroupAction {

	public String threadId;
	public String memberId;

	public GetMessageInfoAction(String threadId, String memberId) {
		this.threadId = threadId;
		this.memberId = memberId;
	}

	@Override
	public JSONObject buildPayload() {
		try {
			final JSONObject payload = new JSONObject();
			payload.put("id", Long.parseLong(threadId));
			// Here "mid" carries a parsed number, not the true flag that other actions send.
			payload.put("mid", Long.parseLong(memberId));
			return payload;
		} catch (final JSONException e) {
			return null;
		}
	}

	@Override
	public HttpActionResponse getActionResponse(String responseBody, Map<String, String> headers) {
		final Status status = Status.FAIL;
		try {
			// A reply that is a JSON object rather than an array fails parsing here and, not being
			// a number either, ends as FAIL with 999.
			return new HttpActionResponse(Status.OK, new JSONArray(responseBody));
		} catch (JSONException e) {
			try {
				return new HttpActionResponse(status, Integer.parseInt(responseBody));
			} catch (NumberFormatException e2) {
				return new HttpActionResponse(status, 999);
			}
		}
	}

	@Override
	public String getActionName() {
		return "getMessageInfo";
	}
}
