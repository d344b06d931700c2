/*
 * Sends one setStatus request whose JSON payload was built by refreshPresence from the profile
 * status.
 */
package app.task;

import org.json.JSONObject;

public class SetStatusTask implements Runnable
{
	public final JSONObject payload;
	public final WebPresenceManager manager;


	public SetStatusTask(WebPresenceManager manager, JSONObject payload)
	{
		this.manager = manager;
		this.payload = payload;

	}
	@Override
	public void run()
	{
		WebPresenceManager.sendPresenceRequest(manager, "setStatus", payload);
	}
}
