/*
 * Searches chat events and contacts for the highlighter's query and shows the hits in one
 * expandable list, with a section for each kind of hit. Each section key is also the id of the
 * loader that feeds it. onCreateLoader builds the query for a key, and onLoadFinished hands the
 * cursor to the section adapter stored under the same key. Loader 10 is extra and only indexes the
 * contacts section. onCreateView sets resultsList before onViewCreated builds the adapters and
 * starts the loaders.
 */
package search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.base.TrackedFragment;
import app.contacts.list.ContactsListAdapter;
import app.contacts.list.ContactsLoaderFactory;
import app.messages.replay.adapter.ReplayAdapter;
import app.chat.attachment.EventEntry;
import app.chat.attachment.ThreadRowBinder;
import app.chat.attachment.ThreadsRowAdapter;
import app.events.ui.CursorContext;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.events.EventsContract;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.util.imageloader.AppImageLoader;

public class SearchFragment extends TrackedFragment implements LoaderManager.LoaderCallbacks {

	/**
	 * Section keys and loader ids. SparseArray keeps its keys sorted, so sections show in this
	 * numeric order, with contacts second, whatever order they are added in.
	 */
	static final int TYPE_GLOBAL_SEARCH_HIT_THREAD_MESSAGE = 0;
	static final int TYPE_GLOBAL_SEARCH_HIT_PHONE = 1;
	static final int TYPE_GLOBAL_SEARCH_HIT_STARRED = 2;
	static final int TYPE_GLOBAL_SEARCH_HIT_MESSAGE = 3;
	public SearchResultsAdapter adapter;
	public ExpandableListView resultsList;
	/**
	 * Holds the search text that onCreateLoader reads, and is passed to each message section
	 * adapter.
	 */
	public CursorContext highlighter;
	public ContactsLoaderFactory filter;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// The text is wrapped in % wildcards so LIKE matches it anywhere: a query of "ann" becomes
		// "%ann%".
		String query = "%" + highlighter.query + "%";
		switch (id) {
			case TYPE_GLOBAL_SEARCH_HIT_STARRED:
				// Starred hits match the message text (data1) with star = 1. Every chat query
				// keeps event types 3 and 4 only, skips rows whose th_archive is 1, and sorts
				// newest first.
				return new CursorLoader(getActivity(), EventsContract.ChatEvents.QUERY_URI, EventsContract.ChatEvents.THREADS_PROJECTION, "type in (3,4) AND th_archive is not 1 AND data1 like ? AND star = 1",
								new String[]{query},
								"timestamp DESC");
			case TYPE_GLOBAL_SEARCH_HIT_THREAD_MESSAGE:
				// Thread hits match the thread name rather than the message text, and read from
				// the threads URI.
				return new CursorLoader(getActivity(),
								EventsContract.ChatEvents.THREADS_URI,
								EventsContract.ChatEvents.THREADS_PROJECTION,
								"type in (3,4) AND th_archive is not 1 AND " +
												"th_name" +
												" like " +
												"?",
								new String[]{query}, "timestamp DESC");
			case TYPE_GLOBAL_SEARCH_HIT_PHONE:
				return filter.createLoader(getActivity());
			case 10:
				return filter.createRawContactsLoader(getActivity());
			// Plain message hits work like starred hits but need star = 0, so no message appears
			// in both sections.
			case TYPE_GLOBAL_SEARCH_HIT_MESSAGE:
				return new CursorLoader(getActivity(),
								EventsContract.ChatEvents.QUERY_URI,
								EventsContract.ChatEvents.THREADS_PROJECTION,
								"type in (3,4) AND th_archive is not 1 AND " +
												"data1" +
												" like " +
												"? AND " +
												"star = 0 AND th_archive is not 1",
								new String[]{query}, "timestamp DESC");
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.search_fragment, container, false);
		// Kept so that onViewCreated can attach the adapter and listeners to it.
		resultsList = (ExpandableListView) view.findViewById(R.id.search_results_list);

		return view;
	}

	@Override
	public void onLoadFinished(Loader loader, Object objectCursor) {
		Cursor cursor = (Cursor) objectCursor;
		final int loaderId = loader.getId();
		// Loader 10 only feeds the index of the contacts section
		if (loaderId == 10) {
			((ContactsListAdapter) this.adapter.adapters.get(TYPE_GLOBAL_SEARCH_HIT_PHONE)).indexCursor(cursor);
		} else {
			// Loader ids double as section keys. Adapters not of type CursorAdapter ignore the cursor.
			Object object = adapter.adapters.get(loaderId);
			if (object instanceof CursorAdapter) {
				((CursorAdapter) object).changeCursor(cursor);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {

		Object object = adapter.adapters.get(loader.getId());
		// Swapping in null empties the section.
		if (object instanceof CursorAdapter) {
			((CursorAdapter) object).changeCursor(null);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		// The filter and highlighter must exist before the sections are added, since the adapters
		// are built with them and onCreateLoader reads both.
		filter =
						new ContactsLoaderFactory(getActivity());
		filter.filter = (ContactsFilter.ALL);
		highlighter =
						new CursorContext(R.style.searchTextHiglight, null);

		ResultTypes viewManager = new ResultTypes();
		adapter = new SearchResultsAdapter();

		adapter.addSection(new SectionHeader(TYPE_GLOBAL_SEARCH_HIT_THREAD_MESSAGE, R.string.search_message_header_thread_messages),
				new ReplayAdapter(getActivity(), viewManager, highlighter), -1);
		adapter.addSection(new SectionHeader(TYPE_GLOBAL_SEARCH_HIT_MESSAGE, R.string.search_message_header_messages),
				new ReplayAdapter(getActivity(), viewManager, highlighter), -1);
		adapter.addSection(new SectionHeader(TYPE_GLOBAL_SEARCH_HIT_STARRED, R.string.search_message_header_starred_messages),
				new ReplayAdapter(getActivity(), viewManager, highlighter), -1);
		// The contacts section gets a fixed child view type one above the highest renderer key:
		// with keys 3 and 4 that is 5. Message sections pass -1 so their own adapter supplies the
		// view type.
		adapter.addSection(new SectionHeader(TYPE_GLOBAL_SEARCH_HIT_PHONE, R.string.search_message_header_contact),
				new ContactsListAdapter(
						getActivity(),
						filter,
						ContactPickMode.PICK_CONTACT_ID,
						R.layout.contacts_search_list_row
				),
				Collections.max(ResultTypes.renderers.keySet())+1);

		// The adapter is set before any loader starts, because onLoadFinished writes into its
		// section adapters.
		resultsList.setAdapter(adapter);
		resultsList.setOnScrollListener(new PauseOnScrollListener(AppImageLoader.getInstance(), true, true));
		resultsList.setOnChildClickListener(new SearchChildClickListener(this));
		// Loader 10 fills the contacts index, and ids 0 to 3 load the four sections. initLoader
		// reuses an existing loader with the same id instead of creating a new one.
		getLoaderManager().initLoader(10, null, this);
		getLoaderManager().initLoader(0, null, this);
		getLoaderManager().initLoader(1, null, this);
		getLoaderManager().initLoader(2, null, this);
		getLoaderManager().initLoader(3, null, this);
	}

	@Override
	public String getTitle(Context context) {

		return null;
	}

	/**
	 * Supplies the row renderers for message sections: event type 3 uses ThreadRowBinder and type
	 * 4 uses ThreadsRowAdapter.
	 */
	public static class ResultTypes implements IEntryTypeProvider {

		/**
		 * Static, so every instance shares one map. LinkedHashMap keeps insertion order, which
		 * fixes typeIds as [3, 4].
		 */
		public static final LinkedHashMap<Integer, EventEntry> renderers = new LinkedHashMap<Integer, EventEntry>();

		public static final List<Integer> typeIds;

		static {
			renderers.put(3, new ThreadRowBinder());
			renderers.put(4, new ThreadsRowAdapter());
			typeIds = new ArrayList<Integer>(renderers.keySet());
		}

		@Override
		public Collection<EventEntry> getEntries() {

			return renderers.values();
		}

		@Override
		public ViewMode getViewMode() {

			return ViewMode.COMMON;
		}

		@Override
		public int getEntryIndex(Integer eventType, Integer contentType, Cursor cursor) {

			// Maps an event type to its place in typeIds: 3 gives 0, 4 gives 1, and any other type
			// gives -1. The content type and cursor are ignored.
			return typeIds.indexOf(eventType);
		}

		@Override
		public EventEntry getEntry(Integer eventType, Integer contentType) {

			return renderers.get(eventType);
		}

		@Override
		public int getViewTypeCount() {

			return renderers.size();
		}
	}
}
