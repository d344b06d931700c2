/*
 * Does the same per-row entry dispatch as the plain replay adapter, but on a HeaderCursorAdapter
 * base whose view type 0 is kept for section header rows. The provider's entry indexes are shifted
 * up by one and the type count is grown by one to leave room for that header type. newView also
 * copies headerListener onto the chosen entry before the entry builds the view. Listeners are
 * gathered from the provider's entries into a map at construction and handed to bindView, while
 * newView gets the shared fallbackHandler.
 */
package app.messages.replay.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cloudphone.xwebphone.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import app.cache.store.Destroyable;
import app.cache.store.PageCache;
import app.chat.attachment.EventEntry;
import app.events.ui.CursorContext;
import app.util3.HeaderCursorAdapter;

import unique.packagename.events.entry.IEntryTypeProvider;

public class SectionReplayAdapter extends HeaderCursorAdapter {

    public final CursorContext callbacks;
    public IEntryTypeProvider entryTypes;
	public LayoutInflater inflater;
	public EventEntry.Listener headerListener;

	public Map<EventEntry, Destroyable> handlers = new HashMap<EventEntry, Destroyable>();
	public Destroyable fallbackHandler = new PageCache();
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
    
    public SectionReplayAdapter(Context context, IEntryTypeProvider eventDatabase, CursorContext callbacks) {
        super(context, null, R.layout.header_section_row, 9);
        this.entryTypes = eventDatabase;
        this.callbacks = callbacks;
        Destroyable handler;
		// Only entries with a non-null listener are stored, so handlers.get yields null for the
		// others in bindView.
		for (EventEntry entry : this.entryTypes.getEntries()) {
        	handler = entry.getListener();
    		if ( handler != null ) {
    			handlers.put(entry, handler);
    		}
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Uses the same column 6 and 7 lookup as newView and getItemViewType, so a row is bound by
        // the entry kind that created its view.
        EventEntry entry = this.entryTypes.getEntry(cursor.getInt(6), cursor.getInt(7));
        entry.bindView(view, context, cursor, callbacks, handlers.get(entry));
	}
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	EventEntry entry = this.entryTypes.getEntry(cursor.getInt(6), cursor.getInt(7));
    	// The entry object is shared by all rows of its kind, so this assignment replaces the
    	// listener for every row that uses it, and it stays null until headerListener is assigned.
    	entry.listener = this.headerListener;
    	View view = entry.newView(inflater, parent, cursor, this.entryTypes.getViewMode(), fallbackHandler);
		return view;
    }

	@Override
	public int getItemViewType(int position) {
		// type 0 is the section header row
		if ( super.getItemViewType(position) == 0 ) {
			return 0;
		} else {
	    	Cursor cursor = (Cursor) getItem(position);
	    	// Shifted by one past the header type, so provider index 0 becomes 1 and index 2
	    	// becomes 3.
	    	return this.entryTypes.getEntryIndex(cursor.getInt(6), cursor.getInt(7), cursor) + 1;			
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// One extra type for headers, so a provider with 4 types gives 5, numbered 0 to 4.
		return this.entryTypes.getViewTypeCount() + 1;
	}

}
