package app.core2.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import app.gallery.BaseGalleryFragment;
import app.gallery.ThumbnailClickListener;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.features.attachment.AttachmentViewerActivity;
import unique.packagename.messages.forward.ForwardMessagesActivity;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.PolicyOptionsChatFragment;

/**
 * Media tab of a chat's gallery: the image and video messages of the chat given by the "number"
 * and "chattype" arguments, newest first, the same rows AttachmentViewerActivity pages through. A
 * tap opens the viewer; a selection is forwarded or deleted.
 */
public class GalleryMediaFragment extends BaseGalleryFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public List<ImageAttachmentEventData> items = new ArrayList<ImageAttachmentEventData>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		getLoaderManager().initLoader(0, getArguments(), this);
		return v;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		int type = args.getSerializable("chattype") == PolicyOptionsChatFragment.ChatType.FREE_CHAT ? 3 : 4;
		return new CursorLoader(getActivity(),
				type == 3 ? EventsContract.ChatEvents.CONTENT_URI : EventsContract.GroupChatEvents.CONTENT_URI,
				EventsContract.ChatEvents.PROJECTION, "type=? AND number=? AND subtype in (2,3)",
				new String[] {String.valueOf(type), args.getString("number")}, "timestamp DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		items.clear();
		while (cursor.moveToNext()) {
			items.add(new ImageAttachmentEventData(cursor));
		}
		showAdapter();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public SelectableAdapter createAdapter() {
		return new MediaAdapter(items, getColumnCount());
	}

	/** Delete: the event is marked deleted, as the viewer's delete does. */
	@Override
	public void onItemAction(Object item) {
		EventData event = (EventData) item;
		event.isDeleted = 1;
		event.retry(getActivity());
	}

	@Override
	public void onSelectedItems(List<Object> items) {
		ArrayList<EventData> events = new ArrayList<EventData>();
		for (Object item : items) {
			events.add((EventData) item);
		}
		startActivity(ForwardMessagesActivity.createIntent(getActivity(), events));
	}

	public class MediaAdapter extends SelectableAdapter<ImageAttachmentEventData> {

		public MediaAdapter(List<ImageAttachmentEventData> items, int columnCount) {
			super(items, columnCount);
		}

		@Override
		public void onBindViewHolder(GalleryViewHolder holder, final int position) {
			holder.item = items.get(position);
			AppImageLoader.getInstance().displayImage(items.get(position).getThumbPath(), holder.thumbnail);
			if (holder.checkSection != null) {
				holder.checkSection.setVisibility(selectedPositions.get(position) ? View.VISIBLE : View.GONE);
			}
			holder.itemView.setOnClickListener(new ThumbnailClickListener(this, position, holder));
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					toggleSelection(position);
					return true;
				}
			});
		}

		@Override
		public void onItemClick(ImageAttachmentEventData item) {
			Intent intent = new Intent(getActivity(), AttachmentViewerActivity.class);
			intent.putExtra("extra_data", (EventData) item);
			startActivity(intent);
		}
	}
}
