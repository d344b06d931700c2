/*
 * Sends the addMember action for a numeric thread id with members given as JSON array text;
 * posting and response parsing come from BaseGroupAction, so success yields the returned "mid".
 */
package app.groupchat.action;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account2.SettingsManagerImpl;

public class AddMemberAction extends BaseGroupAction {

	public final String threadId;
	public String memberList;

	public AddMemberAction(String groupThreadId, String memberList) {
		this.threadId = groupThreadId;
		this.memberList = memberList;
	}

	@Override
	public String getActionName() {
		return "addMember";
	}

	@Override
	public JSONObject buildPayload() {
		try {
			final JSONObject payload = new JSONObject();
			// A non-numeric threadId throws NumberFormatException, which the JSONException catch
			// below does not stop.
			payload.put("id", Long.parseLong(threadId));
			payload.put("dn", SettingsManagerImpl.getInstance().getDisplayName());
			payload.put("gm", new JSONArray(memberList));
			payload.put("mid", true);// return memberId
			return payload;
		} catch (final JSONException e) {
			return null;
		}
	}

}
