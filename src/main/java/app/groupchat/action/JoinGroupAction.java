/*
 * Sends the joinGroup action with a numeric thread id, the display name and the "mid" flag;
 * BaseGroupAction posts it and returns the "mid" string on success.
 */
package app.groupchat.action;

import org.json.JSONException;
import org.json.JSONObject;

import app.account2.SettingsManagerImpl;

public class JoinGroupAction extends BaseGroupAction {

	public final String threadId;

	public JoinGroupAction(String threadId) {
		this.threadId = threadId;
	}

	@Override
	public String getActionName() {
		return "joinGroup";
	}

	@Override
	public JSONObject buildPayload() {
		try {
			final JSONObject payload = new JSONObject();
			payload.put("id", Long.parseLong(threadId));
			payload.put("dn", SettingsManagerImpl.getInstance().getDisplayName());
			payload.put("mid", true);//return memberId
			return payload;
		} catch (final JSONException e) {
			return null;
		}
	}

}
