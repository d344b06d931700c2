/*
 * Shows the media of one album as a four-column grid and hands picked items back to the calling
 * activity as content URIs. Whoever creates the fragment sets items and source before it is shown,
 * and onCreateView attaches a PickerAdapter only when items is non-empty. A plain tap returns that
 * single item at once. A long press enters selection mode, where taps toggle cells and the check
 * action returns every selected item. In both cases returnResult ends the activity with RESULT_OK.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.camera.BitmapManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.cloudphone.xwebphone.R;

import com.bumptech.glide.Glide;

import app.logging.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import unique.packagename.util.imageloader.AppImageLoader;

public class MediaPickerFragment extends BaseGalleryFragment {
	
	public static final int DEFAULT_POSITION = 0;
    /**
     * Filled by whoever creates the fragment, before onCreateView; the adapter reads this list
     * directly.
     */
    public List<MediaItem> items = new ArrayList<MediaItem>();
    public ImageAlbumFragment.MediaSource2 source;

    @Override
    public String getTitle(Context context) {
        return getString(R.string.media_picker_title);
    }

    public class PickerAdapter extends SelectableAdapter {
        public PickerAdapter(List items, int columnCount) {
            super(items, columnCount);
            AppImageLoader.getInstance();
        }

        @Override
        public void onItemClick(Object item) {
            // Outside selection mode, a tap picks exactly one item and finishes the activity.
            MediaItem mediaItem = (MediaItem)item;
            Uri uri = toUri(mediaItem);

            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(uri);
            returnResult(uris);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            GalleryViewHolder holder = (GalleryViewHolder) vh;
            holder.item = items.get(position);

            holder.thumbnail.setBackgroundColor(holder.thumbnail.getContext().getResources().getColor(R.color.transparent));
            loadThumbnail(holder, holder.item);

            // The check overlay mirrors selectedPositions, so a recycled cell does not keep an
            // earlier cell's mark.
            if(selectedPositions.get(position)){
                holder.checkSection.setVisibility(View.VISIBLE);
            }
            else{
                holder.checkSection.setVisibility(View.GONE);
            }
            // The listener keeps the position from bind time; a later rebind replaces the
            // listener.
            holder.itemView.setOnClickListener(new ThumbnailClickListener(this, position, holder));
            holder.itemView.setOnLongClickListener(longClickListener);
        }


        public void loadThumbnail(GalleryViewHolder holder, Object item) {
            MediaItem mediaItem = (MediaItem) item;
            // Images load through Glide from their content URI; videos get a BitmapManager
            // thumbnail by row id.
            if (source.equals(ImageAlbumFragment.MediaSource2.IMAGE)) {
                Uri uri = mediaItem.uri;
                ImageView thumbnail = holder.thumbnail;
                // The transformation is picked from the view's scale type.
                Glide.with(getContext()).load(uri).into(thumbnail);
            }
            else {
                Bitmap bitmap = bitmapManager.getThumbnail(getActivity().getContentResolver(), Long.parseLong(mediaItem.id), 3, null, true);
                holder.thumbnail.setImageBitmap(bitmap);
            }
        }

        public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The first long press selects a cell, which turns on selectionMode and starts the
                // action mode; plain taps then toggle cells through ThumbnailClickListener. This
                // goes through the fragment's current adapter field.
                int pos = recyclerView.getChildAdapterPosition(v);
                adapter.toggleSelection(pos);
                adapter.getSelectedCount();
                return true;
            }
        };

        public BitmapManager bitmapManager = BitmapManager.instance();
    }

  @Override
  public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), 4);
    }

    @Override
	public void onItemAction(Object item) {
	}

	@Override
	public void onSelectedItems(List<Object> items) {
	}

	public Uri toUri(MediaItem item){
        // Appends the row id to the source URI, for example the images content URI plus /42, the
        // same form ContentUris.withAppendedId builds.
        return Uri.parse(source.getUri().toString()+"/"+item.id);
    }
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Id 3 is the only item onPrepareActionMode adds here. Selected items come back in
		// ascending position order.
		int itemId = item.getItemId();
		switch (itemId) {
		case 3:                 // CHECK SELECTION
			ArrayList<Uri> uris = new ArrayList<Uri>();
            for (MediaItem mediaItem : (List<MediaItem>) adapter.getSelectedItems()) {
                uris.add(toUri(mediaItem));
            }
            returnResult(uris);
			break;
		}
		mode.finish();
		actionMode = null;
		return true;
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		int count = adapter.getSelectedCount();
		String msg = "GalleryFragment onPrepareActionMode() selectedcount: " + count;
		AppLogger.log.debug(msg);

		menu.clear();
		if (count > 0) {
			// Only the check item is offered, in place of the base class's delete and forward
			// items.
			menu.add(0, 3, 1, "");
			MenuItem menuItem = addMenuItem(menu, 3, R.drawable.ic_check_white);
			return true;
		}
		return false;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        new HashMap<String, List<MediaItem>>();
        // With no items, no adapter is attached, and the message view keeps its layout visibility.
        if (items != null && !items.isEmpty()) {
            showAdapter();
        }
        return v;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

    @Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public SelectableAdapter createAdapter() {
        PickerAdapter pickerAdapter = new PickerAdapter(items, getColumnCount());
        return pickerAdapter;
	}

    public void returnResult(ArrayList<Uri> uris) {
        Activity activity = getActivity();
        Intent intent = new Intent();
        // The list extra is added only when non-empty; an empty list still returns RESULT_OK, with
        // no extra.
        if (!uris.isEmpty()) {
            intent.putParcelableArrayListExtra("multi_uris", uris);
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

}
