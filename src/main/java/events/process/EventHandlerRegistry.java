/*
 * Static list of event handlers; the default handler is added when the class loads.
 */
package events.process;

import java.util.LinkedList;
import java.util.List;

public class EventHandlerRegistry
{
	public static final List<EventHandler> handlers = new LinkedList<EventHandler>();

	static
	{
		handlers.add ( new DefaultEventHandler() );
	}
}
