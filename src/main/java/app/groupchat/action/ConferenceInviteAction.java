/*
 * Supplies authenticated headers and the per-group conference invite URL, leaving body, method and
 * response parsing to subclasses such as ConferenceJoinCancelAction. Unlike BaseGroupAction it
 * does no form encoding of its own.
 */
package app.groupchat.action;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import app.account2.SettingsManagerImpl;
import app.device.CommonUtils;
import unique.packagename.VippieApplication;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.http.IHttpAction;

public abstract class ConferenceInviteAction implements IHttpAction {

	public GroupChatThreadData thread;

	public ConferenceInviteAction(GroupChatThreadData thread) {
		this.thread = thread;
	}

	@Override
	public Map<String, String> getHeaders(Context ctx) {
		final SettingsManagerImpl values = SettingsManagerImpl.getInstance();
		final String auth = String.format("%s:%s", values.getUserName(), values.getPassword());
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
		headers.put("User-Agent", CommonUtils.getUserAgent());
		// The group number goes both into this header and into the URL path, so thread and its
		// number must be set before either is built.
		headers.put("groupId", thread.number);
		return headers;
	}

	@Override
	public String getUrl() {
		return VippieApplication.getAppState().buildUrl("/groupchat/" + thread.number + "/conference/invite");
	}


}
