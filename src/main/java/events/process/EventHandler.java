/*
 * Contract for handlers that process a downloaded event batch or a single event.
 */
package events.process;

import android.content.Context;

import app.events.sync.EventBatch;

import unique.packagename.events.data.EventData;

public  interface EventHandler
{

	void processBatch ( Context context , EventBatch batch );

	void processEvent ( Context context , EventData data );
}
