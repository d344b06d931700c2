/*
 * Turns a cursor of events into list rows, with each row drawn by an EventEntry that the entry
 * type provider picks from the pair of values in cursor columns 6 and 7. The constructor collects
 * each entry's non-null listener into a map, and bindView and onActivityBind pass the entry its
 * own listener, while newView passes the shared fallbackHandler. View type indexes also come from
 * the provider, so a recycled view is only rebound by the entry kind that created it.
 * destroyHandlers destroys every collected listener plus the fallback.
 */
package app.messages.replay.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import app.cache.store.Destroyable;
import app.cache.store.PageCache;
import app.chat.attachment.EventEntry;
import app.events.ui.CursorContext;

import unique.packagename.events.entry.IEntryTypeProvider;
import androidx.cursoradapter.widget.CursorAdapter;

public class ReplayAdapter extends CursorAdapter {

    public final CursorContext callbacks;
    public IEntryTypeProvider entryTypes;
	public LayoutInflater inflater;
	
	public Map<EventEntry, Destroyable> handlers = new HashMap<EventEntry, Destroyable>();
	public Destroyable fallbackHandler = new PageCache();
    
    public ReplayAdapter(Context context, IEntryTypeProvider eventDatabase, CursorContext callbacks) {
        // A null cursor and flags 0 mean no automatic requery or content observer; rows appear
        // only after a cursor is supplied through changeCursor or swapCursor.
        super(context, null, 0);
        this.entryTypes = eventDatabase;
        this.callbacks = callbacks;
        Destroyable handler;
		// Entries whose getListener returns null are left out of the map, so handlers.get returns
		// null for them later; lookups also find a listener only if getEntry returns entries equal
		// to those listed by getEntries.
		for (EventEntry entry : this.entryTypes.getEntries()) {
        	handler = entry.getListener();
    		if ( handler != null ) {
    			handlers.put(entry, handler);
    		}
        }
        // Built once from the constructor context and reused for every newView call.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	// Cursor columns 6 and 7 together select the entry; the same pair must select the same
    	// entry in bindView, newView, getItemViewType and onActivityBind.
    	EventEntry entry = this.entryTypes.getEntry(cursor.getInt(6), cursor.getInt(7));
    	entry.bindView(view, context, cursor, callbacks, handlers.get(entry));
	}

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	EventEntry entry = this.entryTypes.getEntry(cursor.getInt(6), cursor.getInt(7));
        // Gets the provider's current view mode and the adapter-wide fallbackHandler, not the
        // per-entry listener from the map.
        View view = entry.newView(inflater, parent, cursor, this.entryTypes.getViewMode(), fallbackHandler);
		return view;
    }

	@Override
	public int getItemViewType(int position) {
    	// CursorAdapter.getItem moves the cursor to the position, so columns 6 and 7 are read from
    	// that row; the returned index must lie in 0 to getViewTypeCount() minus 1.
    	Cursor cursor = (Cursor) getItem(position);
    	return this.entryTypes.getEntryIndex(cursor.getInt(6), cursor.getInt(7), cursor);
	}
	
	@Override
	public int getViewTypeCount() {
		return this.entryTypes.getViewTypeCount();
	}

	public void destroyHandlers() {
		// Destroys every collected listener, then the fallback created for this adapter.
		for ( Destroyable handler : handlers.values() ) {
			handler.destroy();
		}
		fallbackHandler.destroy();
	}

	public void onActivityBind(int position, View view, Activity activity) {
		Cursor cursor = (Cursor) getItem(position);
    	EventEntry entry = this.entryTypes.getEntry(cursor.getInt(6), cursor.getInt(7));
    	// The click goes to the same entry that bound the row, along with that entry's listener,
    	// which may be null.
    	entry.onItemClick(view, activity, handlers.get(entry));
	}
}
