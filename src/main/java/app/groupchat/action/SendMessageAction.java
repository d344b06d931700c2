/*
 * Sends message text to a group by numeric thread id, along with the display name, through
 * BaseGroupAction, which returns the "mid" string on success.
 */
package app.groupchat.action;

import org.json.JSONException;
import org.json.JSONObject;

import app.account2.SettingsManagerImpl;

public class SendMessageAction extends BaseGroupAction {

	public final String threadId;
	public String message;

	public SendMessageAction(String threadId, String message) {
		this.threadId = threadId;
		this.message = message;
	}

	@Override
	public String getActionName() {
		return "sendMessage";
	}

	@Override
	public JSONObject buildPayload() {
		try {
			final JSONObject payload = new JSONObject();
			payload.put("id", Long.parseLong(threadId));
			payload.put("dn", SettingsManagerImpl.getInstance().getDisplayName());
			// The text goes in unchanged under "mb"; JSON escaping happens when the payload is
			// serialized.
			payload.put("mb", message);
			payload.put("mid", true);// return memberId
			return payload;
		} catch (final JSONException e) {
			return null;
		}
	}

}
