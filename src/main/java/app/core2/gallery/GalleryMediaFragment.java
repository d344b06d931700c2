/*
 * Builds a four-column grid in code and binds it to a ReplayAdapter whose provider maps every row
 * to the one shared MediaEntry, then starts loader 0 with the fragment's arguments. The loader
 * queries the free-chat or group-chat events table for the chat's number and subtypes 2, 3 and 4.
 * Each finished cursor is swapped in and the previous one is closed. Tapping an item hands its
 * position and view to the adapter's onActivityBind.
 */
package app.core2.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cloudphone.xwebphone.R;

import java.util.Collection;
import java.util.Collections;

import app.base.TrackedFragment;
import app.chat.attachment.EventEntry;
import app.chat.attachment.MediaEntry;
import app.messages.replay.adapter.ReplayAdapter;
import unique.packagename.events.EventsContract;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.widget.PolicyOptionsChatFragment;

/**
 * Media tab of a chat's gallery: the image, video and audio messages of the chat given by the
 * "number" and "chattype" arguments, newest first, four to a row. A tap opens the item as
 * MediaEntry does: images and videos in AttachmentViewerActivity, audio in the audio player.
 */
public class GalleryMediaFragment extends TrackedFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Static, so every instance of this fragment and the provider share the same MediaEntry.
	 */
	public static final MediaEntry mediaEntry = new MediaEntry();

	public ReplayAdapter adapter;

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.tab_media);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView grid = new GridView(getActivity());
		// One dimension serves as both the horizontal and the vertical spacing.
		int margin = getResources().getDimensionPixelSize(R.dimen.recycler_margin);
		grid.setNumColumns(4);
		grid.setHorizontalSpacing(margin);
		grid.setVerticalSpacing(margin);
		adapter = new ReplayAdapter(getActivity(), new MediaTypeProvider(), null);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.onActivityBind(position, view, getActivity());
			}
		});
		// The number and chattype arguments must already be set when the view is created, because
		// onCreateLoader reads them from this bundle.
		getLoaderManager().initLoader(0, getArguments(), this);
		return grid;
	}

	@Override
	public void onDestroy() {
		// adapter is null if onCreateView never ran, so the handlers are only destroyed when an
		// adapter exists.
		if (adapter != null) {
			adapter.destroyHandlers();
		}
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// chattype is compared to the enum constant by identity. Any other value, or a missing
		// one, selects the group-chat table.
		boolean freeChat = args.getSerializable("chattype") == PolicyOptionsChatFragment.ChatType.FREE_CHAT;
		return new CursorLoader(getActivity(),
				freeChat ? EventsContract.FreeChatEvents.CONTENT_URI : EventsContract.GroupChatEvents.CONTENT_URI,
				EventsContract.ChatEvents.PROJECTION, "number=? AND subtype in (2,3,4)",
				new String[] {args.getString("number")}, "timestamp DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor returns the previous cursor without closing it, so it is closed here to avoid
		// leaking it.
		Cursor old = adapter.swapCursor(cursor);
		if (old != null) {
			old.close();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// changeCursor closes the adapter's current cursor, unlike swapCursor, before the loader
		// releases it.
		adapter.changeCursor(null);
	}

	/** Every row is drawn by the one MediaEntry. */
	public static class MediaTypeProvider implements IEntryTypeProvider {
		@Override
		public Collection<EventEntry> getEntries() {
			return Collections.<EventEntry>singletonList(mediaEntry);
		}

		@Override
		public int getEntryIndex(Integer type, Integer subType, Cursor cursor) {
			// Always 0, which matches the single entry and the view type count of 1.
			return 0;
		}

		@Override
		public EventEntry getEntry(Integer type, Integer subType) {
			return mediaEntry;
		}

		@Override
		public ViewMode getViewMode() {
			return ViewMode.COMMON;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
	}
}
