/*
 * Lists starred chat messages, either across all chats or for one conversation, and opens the
 * conversation when a message is tapped. onCreateView derives an EntryProvider.Type from the
 * fragment arguments and starts a loader whose id is that type's ordinal. onCreateLoader turns the
 * id back into the type and queries the matching events URI for rows with star=1. Loaded cursors
 * are swapped into the ReplayAdapter, whose row view types come from StarredEntryProvider.
 */
package app.messages.starred;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cloudphone.xwebphone.R;

import java.util.Collection;

import app.base.TrackedListFragment;
import app.messages.replay.adapter.ReplayAdapter;
import app.chat.attachment.EventEntry;

import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.EntryProvider;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.widget.PolicyOptionsChatFragment;

public class StarredMessagesFragment extends TrackedListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	public ReplayAdapter adapter;
	public PolicyOptionsChatFragment.ChatType chatType;
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		// Each row view must carry an EventEntry.ViewHolder as its tag, or this cast fails.
		EventEntry.ViewHolder holder = (EventEntry.ViewHolder) v.getTag();
		EventData event = holder.event;
		Intent intent = null;
		// Type 3 opens MessagesFragmentActivity with the event's SIP URI, and type 4 opens
		// GroupChatActivity with its number. Both pass the timestamp so the chat can jump to the
		// message. Any other type leaves intent null, and the tap does nothing.
		switch(event.getType())
		{
			case 3:
			{
				intent = MessagesFragmentActivity.createIntent(getActivity(), event.toSipFormattedUri(), null);
				intent.putExtra("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", event.timestamp);
				break;
			}
			case 4:
			{
				intent = GroupChatActivity.createIntent(getActivity(), event.number);
				intent.putExtra("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", event.timestamp);
				break;
			}
		}
		
		if(intent != null)
		{
			// CLEAR_TOP removes activities above an existing instance of the target chat instead
			// of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int type, Bundle args) 
	{
		// The loader id is the ordinal set in onCreateView, so values()[type] recovers the type.
		// An id outside the enum range would throw.
		EntryProvider.Type t = EntryProvider.Type.values()[type];
		switch(t)
		{
			case ALL:
				return new CursorLoader(getActivity(), EventsContract.ChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION, "star=1", null, null);
			case MESSAGE:
				// The per-chat queries read "number" from args, so the arguments bundle must carry
				// it. Only the ALL query ignores args.
				return new CursorLoader(getActivity(), EventsContract.FreeChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION, "number=? AND star=1", new String[] {args.getString("number")}, null);
			case GROUP_CHAT:
				return new CursorLoader(getActivity(), EventsContract.GroupChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION, "number=? AND star=1", new String[] {args.getString("number")}, null);
		}
		
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.messages_starred_fragment, null);
		
		EntryProvider.Type t;
		// getArguments() must be set. With "all" true every starred message is shown. Otherwise
		// FREE_CHAT in "chattype" gives MESSAGE, and any other value, including a missing one,
		// gives GROUP_CHAT.
		if(getArguments().getBoolean("all"))
		{
			t= EntryProvider.Type.ALL;	
		}
		else if((chatType = (PolicyOptionsChatFragment.ChatType) getArguments().getSerializable("chattype")) == PolicyOptionsChatFragment.ChatType.FREE_CHAT)
		{
			t = EntryProvider.Type.MESSAGE;
		}
		else
		{
			t = EntryProvider.Type.GROUP_CHAT;
		}
						
		adapter = new ReplayAdapter(getContext(), new StarredEntryProvider(t), null);
		setListAdapter(adapter);
		// The whole arguments bundle is passed so onCreateLoader can read "number". The ordinal id
		// links the loader to its type.
		getLoaderManager().initLoader(t.ordinal(), getArguments(), this);
        
		return view;
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		// nothing to do here
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
	{
		// The previous cursor handed back by swapCursor is closed here. It is null on the first
		// load.
		Cursor c = adapter.swapCursor(data);
		if(c!=null)
			c.close();
	}

	/**
	 * Supplies the adapter's entries for one type, with two view types reserved for each entry.
	 */
	public static class StarredEntryProvider implements IEntryTypeProvider
	{
		public EntryProvider.Type type;
		
		public StarredEntryProvider(EntryProvider.Type type)
		{
			this.type = type;
		}
		
		@Override
		public ViewMode getViewMode() 
		{
			return ViewMode.STARRED;
		}
		
		@Override
		public int getViewTypeCount() 
		{
			// Two view types per entry, matching getEntryIndex, so 3 entries give 6 view types.
			return EntryProvider.getEntries(type).size() * 2;
		}

		@Override
		public int getEntryIndex(Integer E, Integer S, Cursor data) 
		{
			// The base is twice the entry's position, and the row's column 12 is added. For
			// example, entry position 2 with 1 in column 12 gives view type 5.
			int index = EntryProvider.indexOfEntry(E, S, type) * 2;
			return data.getInt(12)+index;
		}

		@Override
		public EventEntry getEntry(Integer E, Integer S) 
		{
			return EntryProvider.getEntry(E, S);
		}

		@Override
		public Collection<EventEntry> getEntries() 
		{
			return EntryProvider.getEntries(type);
		}
	}

	@Override
	public String getTitle(Context context) 
	{
		return null;
	}
}
