/*
 * Links each labelled event in a batch to the event it refers to. It first looks up the label
 * among the batch's confId keys; if that fails, it asks the factory for the event's type and
 * subtype to fetch the event through the content resolver.
 */
package events.process;

import android.content.Context;
import android.text.TextUtils;

import java.util.TreeMap;

import app.events.factory.EventFactories;
import app.events.sync.EventBatch;

import unique.packagename.events.data.EventData;

public class DefaultEventHandler implements EventHandler
{

	@Override
	public void processBatch ( Context context , EventBatch batch )
	{
		TreeMap<String , EventData> eventsByKey = batch.eventsByKey;
		String label;
		for ( EventData data : eventsByKey.values ( ) )
		{
			label = data.label;
			if ( TextUtils.isEmpty ( label ) )
			{
				continue;
			}
			final EventData replayed = eventsByKey.get ( label );
			if ( replayed != null )
			{
				data.replay = replayed; 
				continue;
			}
			processEvent ( context , data );
		}
	}

	@Override
	public void processEvent ( Context context , EventData data )
	{
		if ( EventFactories.getFactory ( data.getType ( ) , data.subType ) == null )
		{
			// Without a factory, the event's replay stays as it was.
			return;
		}
		data.replay = EventFactories.getFactory ( data.getType ( ) , data.subType ).fetchEvent ( context.getContentResolver ( ) , data );
	}
}
