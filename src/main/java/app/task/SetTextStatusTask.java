/*
 * Sends one setTextStatus request carrying the profile's presence text built by refreshPresence.
 */
package app.task;

import org.json.JSONObject;

public class SetTextStatusTask implements Runnable
{
	public final WebPresenceManager manager;
	public final JSONObject payload;
	public SetTextStatusTask(WebPresenceManager manager, JSONObject payload)
	{
		this.manager = manager;
		this.payload = payload;

	}
	@Override
	public void run()
	{
		WebPresenceManager.sendPresenceRequest(manager, "setTextStatus", payload);
	}
}
