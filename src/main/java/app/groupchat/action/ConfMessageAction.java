/*
 * Sends the confMessage action with numeric thread and member ids plus the display name, posted
 * through BaseGroupAction; ReadMessageAction reuses all of this under another action name.
 */
package app.groupchat.action;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.account2.SettingsManagerImpl;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;

public class ConfMessageAction extends BaseGroupAction {

	public final String threadId;
	public String memberId;

	public ConfMessageAction(String threadId, String memberId) {
		this.threadId = threadId;
		this.memberId = memberId;
	}

	@Override
	public JSONObject buildPayload() {
		try {
			final JSONObject payload = new JSONObject();
			payload.put("id", Long.parseLong(threadId));
			payload.put("dn", SettingsManagerImpl.getInstance().getDisplayName());
			payload.put("mid", Long.parseLong(memberId));
			return payload;
		} catch (final JSONException e) {
			return null;
		}
	}

	@Override
	public HttpActionResponse getActionResponse(String responseBody, Map<String, String> headers) {
		// Only a body of exactly 200 counts as success; anything else, even 200 with surrounding
		// whitespace, fails and carries the raw body text rather than a parsed code.
		if ("200".equals(responseBody)) {
			return new HttpActionResponse(Status.OK, null);
		} else {
			return new HttpActionResponse(Status.FAIL, responseBody);
		}
	}

	@Override
	public String getActionName() {
		return "confMessage";
	}

}
