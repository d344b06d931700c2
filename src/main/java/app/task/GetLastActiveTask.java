/*
 * Looks up one contact's last-active presence and publishes it to the rest of the app. It posts
 * the request on the calling thread, turns the JSON body into a PresenceInfo and stores it in the
 * manager's secondary store under userId. It then broadcasts the status and timestamp for that id.
 */
package app.task;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.FastPostHttp;
import o.a.sip.PresenceInfo;

public class GetLastActiveTask implements Runnable
{
	public final String userId;
	public final WebPresenceManager presence;
	public final List headers;
	public final JSONObject params;
	public GetLastActiveTask(WebPresenceManager presence, JSONObject params, List headers, String userId)
	{
		this.presence = presence;
		this.params = params;
		this.headers = headers;
		this.userId = userId;

	}
	@Override
	public void run()
	{
		// The headers are passed through unchanged, and the presence receiver passes null.
		FastPostHttp.FullResponse response = presence.postPresenceRequest("getLastActive", params, headers);
		try
		{
			// A malformed body or date throws before anything is stored, and the exception is
			// swallowed, so the store and receivers keep their old value.
			JSONObject json = new JSONObject(response.body);
			PresenceInfo info = new app.presence.PresenceInfo(json);
			Map<String, PresenceInfo> presences = new HashMap<String, PresenceInfo>();
			presences.put(userId, info);
			presence.secondaryPresenceStore.updatePresences(presences);
			presence.broadcastPresenceChanged(userId, info.presenceStatus, info.lastUpdate);
		}catch(JSONException |ParseException e){}
	}
}
