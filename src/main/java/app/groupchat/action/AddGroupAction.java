/*
 * Sends the addGroup action with a subject, the account's display name and a member list given as
 * JSON array text, which BaseGroupAction posts as form fields. Unlike the other group actions, a
 * successful reply must carry both a "mid" and an "id" string, and they come back in that order.
 */
package app.groupchat.action;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account2.SettingsManagerImpl;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;

public class AddGroupAction extends BaseGroupAction {

	public final String subject;

	public final String memberList;

	public AddGroupAction(String subject, String memberList) {
		this.subject = subject;
		this.memberList = memberList;
	}

	@Override
	public String getActionName() {
		return "addGroup";
	}

	@Override
	public JSONObject buildPayload() {
		try {
			final JSONObject payload = new JSONObject();
			payload.put("gs", subject);
			payload.put("dn", SettingsManagerImpl.getInstance().getDisplayName());
			// memberList must be JSON array text such as ["a","b"]; text that does not parse
			// throws JSONException, and the whole payload becomes null.
			payload.put("gm", new JSONArray(memberList));
			return payload;
		} catch (final JSONException e) {
			return null;
		}
	}

	@Override
	public HttpActionResponse getActionResponse(String responseBody, Map<String, String> headers) {
		final Status status = Status.FAIL;
		try {
			JSONObject responseJson = new JSONObject(responseBody);
			// A body missing either key also throws JSONException and takes the error-code path
			// below.
			return new HttpActionResponse(Status.OK, new String[] { responseJson.getString("mid"), responseJson.getString("id") });
		} catch (final JSONException ex) {
			// the result might be an error code instead of JSON
			try {
				return new HttpActionResponse(status, Integer.parseInt(responseBody));
			} catch (final NumberFormatException e) {
				return new HttpActionResponse(status, 999);
			}
		}
	}

}
