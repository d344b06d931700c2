/*
 * Click handler that restarts loader 1 of a fragment with an event's timestamp, so the event list
 * reloads around that event.
 */
package app.chat.attachment;

import android.os.Bundle;
import android.view.View;

import app.events.ui.LoaderCallbackHolder;
import unique.packagename.events.data.EventData;

public class JumpToPositionListener implements View.OnClickListener {
    public final EventEntry entry;
    public final EventData eventData;


    public JumpToPositionListener(EventEntry maintenanceEvent, EventData eventData) {
        this.entry = maintenanceEvent;
        this.eventData = eventData;
    }

    @Override
    public void onClick(View v) {
        // Entries bound without a listener ignore the click. When a listener is set, it must be a
        // LoaderCallbackHolder, or the cast throws.
        if (entry.listener != null) {
            LoaderCallbackHolder callbackHolder = (LoaderCallbackHolder) entry.listener;
            // Reload the list around the clicked event's timestamp
            Bundle bundle = new Bundle();
            bundle.putLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", eventData.timestamp);
            // Restarting id 1 discards the current load and starts one with the timestamp bundle,
            // with the fragment as its callbacks.
            callbackHolder.fragment.getLoaderManager().restartLoader(1, bundle, callbackHolder.fragment);
        }
    }
}
