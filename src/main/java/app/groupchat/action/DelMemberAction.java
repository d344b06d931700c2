/*
 * Sends the delMember action: the member list becomes a JSON array in the payload posted by
 * BaseGroupAction. AddAdminAction and DelAdminAction inherit this payload and change only the
 * action name.
 */
package app.groupchat.action;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account2.SettingsManagerImpl;

public class DelMemberAction extends BaseGroupAction {

	public final String threadId;
	public final List<String> memberList;

	public DelMemberAction(String groupThreadId, List<String> memberId) {
		this.threadId = groupThreadId;
		this.memberList = memberId;
	}

	@Override
	public String getActionName() {
		return "delMember";
	}

	@Override
	public JSONObject buildPayload() {
		try {
			final JSONObject payload = new JSONObject();
			// threadId must be decimal digits; other text throws NumberFormatException, which is
			// not caught here.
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
