package app.task;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.FastPostHttp;
import o.a.sip.PresenceInfo;

/**
 * Fetches one user's last-active info, stores it under userId and broadcasts it to that user's
 * receivers.
 */
public class GetLastActiveTask implements Runnable
{
	public final String userId;
	public final WebPresenceManager presence;
	public final List headers;
	public final JSONObject jc;
	public GetLastActiveTask(WebPresenceManager presence, JSONObject jc, List headers, String userId)
	{
		this.presence = presence;
		this.jc = jc;
		this.headers = headers;
		this.userId = userId;

	}
	@Override
	public void run()
	{
		FastPostHttp.FullResponse resl = presence.postPresenceRequest("getLastActive", jc, headers);
		try
		{
			// A JSON or parse error drops the result without storing or broadcasting it.
			JSONObject jc = new JSONObject(resl.body);
			PresenceInfo pi = new app.presence.PresenceInfo(jc);
			Map<String, PresenceInfo> pm = new HashMap<String, PresenceInfo>();
			pm.put(userId, pi);
			presence.secondaryPresenceStore.updatePresences(pm);
			presence.broadcastPresenceChanged(userId, pi.presenceStatus, pi.lastUpdate);
		}catch(JSONException |ParseException e_json){}
	}
}
