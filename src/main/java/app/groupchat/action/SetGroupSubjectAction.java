/*
 * Sends the setGroupSubject action with the numeric thread id, display name, new subject and "mid"
 * flag through BaseGroupAction, which returns the "mid" string on success.
 */
package app.groupchat.action;

import org.json.JSONException;
import org.json.JSONObject;

import app.account2.SettingsManagerImpl;

public class SetGroupSubjectAction extends BaseGroupAction {

	public final String threadId;

	public final String subject;

	public SetGroupSubjectAction(String groupThreadId, String subject) {
		this.threadId = groupThreadId;
		this.subject = subject;
	}

	@Override
	public String getActionName() {
		return "setGroupSubject";
	}

	@Override
	public JSONObject buildPayload() {
		try {
			final JSONObject payload = new JSONObject();
			// A non-numeric groupThreadId throws NumberFormatException, which escapes the
			// JSONException catch.
			payload.put("id", Long.parseLong(threadId));
			payload.put("dn", SettingsManagerImpl.getInstance().getDisplayName());
			payload.put("gs", subject);
			payload.put("mid", true);//return memberId
			return payload;
		} catch (final JSONException e) {
			return null;
		}
	}

}
