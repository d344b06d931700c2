/*
 * Lists events of types 3 and 4 newest first, with a total shown above or below the list. In
 * summary mode the total is the number of those events; in all-media mode it is the sum of their
 * transferred bytes. The mode is read from the arguments in onCreate and picks both the adapter's
 * entry types and which total loader runs. refresh stamps the action bar subtitle with the current
 * time and restarts the list loader plus one total loader. onLoadFinished hands the list cursor to
 * the adapter and the totals to showTotal.
 */
package app.datausage;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import app.base.BaseActivity;
import app.base.TrackedListFragment;
import app.messages.replay.adapter.ReplayAdapter;
import app.chat.attachment.AvatarThreadAdapter;
import app.chat.attachment.EventEntry;
import app.chat.attachment.GroupAvatarAdapter;
import app.util3.DateTimeUtils;

import unique.packagename.events.EventsContract;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.util.StorageUtils;

public class DataUsageFragment extends TrackedListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Argument key holding MODE_SUMMARY or MODE_ALL_MEDIA; if the key is absent, getInt yields 0,
	 * which is MODE_SUMMARY.
	 */
	public final static String KEY_MODE = "KEY_MODE";
	public ReplayAdapter adapter;
	public TextView countView;
	public int mode = MODE_SUMMARY;

	public static final int MODE_SUMMARY = 0;
	public static final int MODE_ALL_MEDIA = 1;

	/**
	 * Maps event types 3 and 4 to adapters built for summary mode. The maps are static, so every
	 * instance shares them.
	 */
	public static class MessageEntryTypes implements IEntryTypeProvider {
		public static final LinkedHashMap<Integer, EventEntry> entryTypes = new LinkedHashMap<Integer, EventEntry>();
		public static final List<Integer> typeOrder;
		static {
			entryTypes.put(3, new AvatarThreadAdapter(MODE_SUMMARY));
			entryTypes.put(4, new GroupAvatarAdapter(MODE_SUMMARY));

			typeOrder = new ArrayList<Integer>(entryTypes.keySet());
		}

		@Override
		public int getEntryIndex(Integer eventType, Integer state, Cursor cursor) {
			// Position in insertion order: type 3 gives view type 0, type 4 gives 1, and any other
			// type gives -1.
			return typeOrder.indexOf(eventType);
		}

		@Override
		public EventEntry getEntry(Integer eventType, Integer state) {
			return entryTypes.get(eventType);
		}

		@Override
		public Collection<EventEntry> getEntries() {
			return entryTypes.values();
		}

		@Override
		public int getViewTypeCount() {
			return entryTypes.size();
		}

		@Override
		public ViewMode getViewMode() {
			return ViewMode.COMMON;
		}
	}

	/**
	 * Same two event types as MessageEntryTypes, but with adapters built for MODE_ALL_MEDIA.
	 */
	public static class DataEntryTypes implements IEntryTypeProvider {
		public static final LinkedHashMap<Integer, EventEntry> entryTypes = new LinkedHashMap<Integer, EventEntry>();
		public static final List<Integer> typeOrder;
		static {
			entryTypes.put(3, new AvatarThreadAdapter(MODE_ALL_MEDIA));
			entryTypes.put(4, new GroupAvatarAdapter(MODE_ALL_MEDIA));

			typeOrder = new ArrayList<Integer>(entryTypes.keySet());
		}

		@Override
		public int getEntryIndex(Integer eventType, Integer state, Cursor cursor) {
			return typeOrder.indexOf(eventType);
		}

		@Override
		public EventEntry getEntry(Integer eventType, Integer state) {
			return entryTypes.get(eventType);
		}

		@Override
		public Collection<EventEntry> getEntries() {
			return entryTypes.values();
		}

		@Override
		public int getViewTypeCount() {
			return entryTypes.size();
		}

		@Override
		public ViewMode getViewMode() {
			return ViewMode.COMMON;
		}
	}

	@Override
	public String getTitle(Context c) {

		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = getArguments().getInt(KEY_MODE);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Any mode other than MODE_SUMMARY uses the all-media entry types.
		if (mode == MODE_SUMMARY) {
			adapter = new ReplayAdapter(getContext(), new MessageEntryTypes(), null);
		} else {
			adapter = new ReplayAdapter(getContext(), new DataEntryTypes(), null);
		}

		setListAdapter(adapter);

		refresh();
	}

	public void refresh() {
		BaseActivity supportActivity = (BaseActivity) getActivity();

		supportActivity.getSupportActionBar().setSubtitle(DateTimeUtils.formatDateAndTime(getActivity(), new Date(System.currentTimeMillis())));
		// Loader 0 always restarts; the second loader depends on mode, and an unknown mode
		// restarts only the list.
		getLoaderManager().restartLoader(0, null, this);

		switch (mode) {
		case MODE_SUMMARY:
			getLoaderManager().restartLoader(1, null, this);
			return;
		case MODE_ALL_MEDIA:
			getLoaderManager().restartLoader(2, null, this);
			return;

		}
	}

	// loader 0: event list, 1: message count, 2: transferred bytes
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case 0: {
			// All three loaders filter on types 3 and 4; only the list is ordered, newest
			// timestamp first.
			return new CursorLoader(getActivity(), EventsContract.ChatEvents.QUERY_URI, EventsContract.ChatEvents.THREADS_PROJECTION, "type in (3,4)", null, "timestamp DESC");
		}
		case 1: {
			String[] projection = new String[] { "count(*) as count" };

			// Aggregate projection: the cursor has one row whose count column holds the number of
			// matching events.
			return new CursorLoader(getActivity(), EventsContract.ChatEvents.CONTENT_URI, projection, "type in (3,4)", null, null);
		}

		case 2: {
			String[] projection = new String[] { "sum(transferredBytes) as transferredBytes" };

			return new CursorLoader(getActivity(), EventsContract.ChatEvents.CONTENT_URI, projection, "type in (3,4)", null, null);
		}
		}

		return null;

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case 0:
			// swapCursor hands back the previous cursor, which is closed here to release it.
			Cursor oldCursor = adapter.swapCursor(data);
			if (oldCursor != null) {
				oldCursor.close();
			}
			break;
		case 1:
			// An empty result or a missing column leaves the previous total on screen.
			if (data.moveToFirst()) {
				int columnIndex = data.getColumnIndex("count");

				if (columnIndex > -1) {
					showTotal(data.getLong(columnIndex));
				}

			}
			break;
		case 2:
			if (data.moveToFirst()) {
				int columnIndex = data.getColumnIndex("transferredBytes");

				if (columnIndex > -1) {
					showTotal(data.getLong(columnIndex));
				}

			}

		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case 0:

			// Only loader 0's cursor is held by the adapter, so only it needs detaching on reset.
			adapter.changeCursor(null);

			break;

		}
	}

	public void showTotal(long total) {
		String message = "";
		switch (mode) {
		case MODE_SUMMARY:
			// Summary mode inserts the count as plain digits, for example 42 as "42"; all-media
			// mode formats the byte sum as a file size.
			message = getString(R.string.data_usage_total_messages, Long.toString(total));
			break;
		case MODE_ALL_MEDIA:
			message = getString(R.string.data_usage_total_size, StorageUtils.formatFileSize(total, true));
			break;
		}

		countView.setText(message);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		// countView is looked up here, before onViewCreated calls refresh, so it is set before any
		// loader can reach showTotal.
		View view = inflater.inflate(R.layout.data_usage_fragment, null);
		countView = (TextView) view.findViewById(R.id.data_usage_count);
		TextView text = (TextView) view.findViewById(R.id.gallery_message);

		return view;

	}
}
