/*
 * Sends a parameterless setLastActive request to the presence service through the manager.
 */
package app.task;

public class SetLastActiveTask implements Runnable
{
	public final WebPresenceManager presence;

	public SetLastActiveTask(WebPresenceManager presence)
	{
		this.presence = presence;
	}

	@Override
	public void run()
	{
		WebPresenceManager.sendPresenceRequest(presence,"setLastActive", null);

	}
}
