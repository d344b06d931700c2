/*
 * Holds downloaded events in two sorted maps, one keyed by sourceId and one by confId; adding an
 * event with an existing key replaces the earlier entry.
 */
package app.events.sync;

import java.util.TreeMap;

import unique.packagename.events.data.EventData;

public class EventBatch
{
	public TreeMap<Integer,EventData>	eventsById		= new TreeMap<Integer,EventData> ( );

	public TreeMap<String,EventData>	eventsByKey		= new TreeMap<String,EventData> ( );

	public EventBatch()
	{
	}

	public void add ( EventData event )
	{
		eventsById.put ( event.sourceId , event );
		eventsByKey.put ( event.confId , event );
	}
}
