/*
 * Shows a list of chat events selected by an EventTypeFilter passed in the arguments, loaded
 * through a CursorLoader into a ReplayAdapter. onCreateView reads the filter and starts loader 0.
 * onCreateLoader builds the query from the filter's URI, projection, selection and argument
 * provider, adding a LIKE match on data5 when search text is set. For the two file-attachment
 * filters, a search box restarts the loader on every text change. Tapping a row either lets the
 * adapter handle it, hands the event to the hosting activity, or opens its direct or group chat.
 */
package app.threads.list;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;


import com.cloudphone.xwebphone.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.TrackedListFragment;
import app.chat.attachment.EventEntry;
import app.messages.replay.adapter.ReplayAdapter;
import app.events.ui.CursorContext;

import unique.packagename.events.data.EventData;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.threads.EventTypeFilter;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;
import androidx.loader.app.LoaderManager;

/**
 * Raw LoaderCallbacks, so onLoadFinished receives an Object and casts it to Cursor.
 */
public class EventThreadsFragment extends TrackedListFragment implements LoaderManager.LoaderCallbacks {

    /**
     * A hosting activity that implements this receives clicked events instead of the fragment
     * opening a chat itself.
     */
    public interface EventClickListener{
        public void onEventClick(EventData eventData);
    }

	public ReplayAdapter adapter;
	public EventTypeFilter filter;

	/**
	 * Holds the current search text: onQueryTextChange writes it and onCreateLoader reads it.
	 */
	public CursorContext searchParams;

	/**
	 * Creates new instance of threads to show depending on filter
	 * @param eventTypeFilter - types of events to show (filter)
	 * @param numberToStartFrom - stored in the arguments under "number"
	 */
	public static EventThreadsFragment newInstance(EventTypeFilter eventTypeFilter, String numberToStartFrom){
		EventThreadsFragment unreadMsgsFragment = new EventThreadsFragment();
		Bundle bdl = new Bundle();
		// The filter is stored by enum name and restored with valueOf in onCreateView.
		bdl.putString("type", eventTypeFilter.name());
		// This is not read here; it stays in the arguments bundle that the filter's argsProvider
		// receives when the query is built.
		bdl.putString("number", numberToStartFrom);
		unreadMsgsFragment.setArguments(bdl);
		return unreadMsgsFragment;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The row view's tag must be an EventEntry.ViewHolder, or this cast throws.
		EventEntry.ViewHolder viewHolder = (EventEntry.ViewHolder)v.getTag();

		// Branches on the filter's ordinal, so the case values depend on the declaration order of
		// the EventTypeFilter constants.
		switch (filter.ordinal()) {
            // filters whose rows are bound by the adapter
            case 3:
            case 4:
                // For filter ordinals 3 and 4, the adapter handles the click.
                adapter.onActivityBind(position, v, getActivity());
                break;

            default:
                // An activity implementing EventClickListener takes the event; otherwise the event
                // type decides which chat screen opens.
                if(getActivity() instanceof EventClickListener){
                    ((EventClickListener) getActivity()).onEventClick(viewHolder.event);
                }else{
                    EventData event = viewHolder.event;
                    String numberToOpen = null;
                    Intent intentToStart = null;

                    switch (event.getType()) {

                        case 3:
                            intentToStart = MessagesFragmentActivity.createIntent(getActivity(), event.toSipFormattedUri(), null);
                            break;

                        case 4:
                            numberToOpen = event.number;
                            intentToStart = GroupChatActivity.createIntent(getActivity(), numberToOpen);
                            break;

                        default:
                            // Events of any type other than 3 or 4 are ignored and no activity
                            // starts.
                            return;
                    }

                    switch (filter.ordinal()) {
                        // filters that jump to the clicked message
                        case 5:
                        case 6:
                            // For filter ordinals 5 and 6, the chat opens at the clicked message,
                            // found by its timestamp.
                            intentToStart.putExtra("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", event.timestamp);
                            break;
                    }

                    startActivity(intentToStart);
                }

                break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Search is offered only for the two file-attachment filters, and filter must already have
		// been set by onCreateView.
		if(filter == EventTypeFilter.FILE_ATTACHMENTS_GROUP_CHAT || filter == EventTypeFilter.FILE_ATTACHMENTS_FREE_CHAT){
			inflater.inflate(R.menu.search_web, menu);

			MenuItem searchItem = menu.findItem(R.id.action_search);
			SearchView searchView = (SearchView) searchItem.getActionView();

			// The search box starts with empty text and no focus.
			searchView.setQuery("", false);
			searchView.clearFocus();

			super.onCreateOptionsMenu(menu, inflater);

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					// Returning false leaves submit to the default handling, since results already
					// follow each text change.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					searchParams.query = newText;
					// Each change restarts loader 0 with the new text, replacing the previous
					// query's load.
					getLoaderManager().restartLoader(0, null, EventThreadsFragment.this);
					return true;
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (getArguments() != null) {
            // A missing "type" argument falls back to RECENT.
            filter = EventTypeFilter.valueOf(getArguments().getString("type", EventTypeFilter.RECENT.name()));
        } else {
            Toast.makeText(getActivity(), "Cannot instantiate event thread", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

		// The search state is recreated with no query each time the view is created.
		searchParams = new CursorContext(R.style.searchTextHiglight, null);

		View view = inflater.inflate(R.layout.specific_type_message_threads, container, false);
		setActionBarTitleRes(filter.titleId);

		// The adapter starts without a cursor; onLoadFinished supplies one.
		adapter = new ReplayAdapter(getActivity(), filter.provider, null);
		setListAdapter(adapter);

		// start loading data
		getLoaderManager().initLoader(0, null, this);

		return view;
	}

	@Override
	public void onDestroy() {
		// The adapter's handlers are released before the base teardown.
		adapter.destroyHandlers();
		super.onDestroy();
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		// swapCursor hands back the previous cursor without closing it, so it is closed here, only
		// after the adapter has moved to the new one.
		final Cursor oldData = adapter.swapCursor(cursor);

		if (oldData != null) {
			oldData.close();
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// changeCursor(null) detaches the adapter from the cursor the loader is releasing.
		adapter.changeCursor(null);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// TextUtils.isEmpty treats a null query as no search.
		boolean noQuery = TextUtils.isEmpty(searchParams.query);

		Uri uri = null;
		String[] projection = null;
		String where = null;
		String[] whereArgs = null;
		String orderBy = null;

		if (noQuery) {
			uri = filter.uri;
			projection = filter.projection;
			where = filter.where;

			Bundle arguments = getArguments();
			EventTypeFilter.SelectionArgsProvider argsProvider = filter.argsProvider;
			// Selection arguments are built from the fragment arguments, such as the "number"
			// stored by newInstance, when the filter has a provider.
			whereArgs = argsProvider != null ? argsProvider.getArgs(arguments) : null;

			// Newest events first.
			orderBy = "timestamp DESC";
		} else {
			// the filter's own arguments are copied, the search pattern is appended
			String likePattern = "%" + searchParams.query + "%";

			Bundle arguments = getArguments();
			EventTypeFilter.SelectionArgsProvider selectionArgsProvider = filter.argsProvider;
			List existingArgs = Arrays.asList(selectionArgsProvider != null ? selectionArgsProvider.getArgs(arguments) : null);
			// The filter's arguments are copied into a mutable list so the pattern can be appended
			// last, matching the extra placeholder at the end of the selection.
			ArrayList argList = new ArrayList(existingArgs);

			// e.g. the query "abc" gives "%abc%", which matches data5 values containing abc
			// anywhere.
			argList.add(likePattern);
			whereArgs = (String[]) argList.toArray(new String[argList.size()]);

			uri = filter.uri;
			projection = filter.projection;
			// matches the search text against data5
			where = filter.where + " AND (data5 like ? )";
			orderBy = "timestamp DESC";
		}

		return new CursorLoader(getActivity(), uri, projection, where, whereArgs, orderBy);
	}
}
