/*
 * Provides the shared grid screen for gallery fragments: a RecyclerView laid out by a grid manager
 * with getColumnCount columns, a message view shown when there is nothing to list, and a
 * SelectableAdapter that tracks selected positions. Subclasses supply the adapter through
 * createAdapter and decide what item actions do. Selection changes flow from toggleSelection to
 * updateActionMode, which starts, refreshes or finishes the contextual action mode. This fragment
 * is that mode's callback: it builds the menu from the selected count and clears the adapter's
 * selection when the mode ends. onCreateView must run before showAdapter, because it assigns the
 * recycler and message views.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

import app.base.TrackedFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGalleryFragment extends TrackedFragment implements
ActionMode.Callback {

	public RecyclerView recyclerView;
	public SelectableAdapter adapter;
	/**
	 * The running contextual action mode, or null; SelectableAdapter.updateActionMode sets it, and
	 * it is cleared wherever the mode is finished here.
	 */
	public ActionMode actionMode;
	public TextView messageView;
	Handler handler;

	public BaseGalleryFragment() {
		handler = new Handler();
	}
	
	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.gallery_title);
	}

	/**
	 * Called once for each selected item when the action with id 0 is chosen.
	 */
	public abstract void onItemAction(Object item);

	public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), getColumnCount());
	}
	
	public int getColumnCount() {
		return 4;
	}

	/**
	 * Builds a new adapter on every call, so any earlier selection state is dropped. An empty
	 * adapter is still attached, and the message view is shown.
	 */
	public void showAdapter() {
		adapter = createAdapter();
		recyclerView.setAdapter(adapter);
		if (adapter != null && adapter.getItemCount() > 0) {
			
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
		}
	}

	public abstract SelectableAdapter createAdapter();
	
	/**
	 * Receives all selected items at once, in ascending position order, when the action with id 1
	 * is chosen.
	 */
	public abstract void onSelectedItems(List<Object> items);

	// ACTION MODE
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Ids 0 and 1 are the ones onPrepareActionMode adds to the menu.
		switch (item.getItemId()) {
		case 0:
			// DELETE
			for (Object selectedItem : adapter.getSelectedItems()) {
				onItemAction(selectedItem);
			}
			break;
		case 1:
			// FORWARD
			onSelectedItems(adapter.getSelectedItems());
			break;
		}
		// Finishing triggers onDestroyActionMode, which empties the selection and rebinds every
		// cell.
		mode.finish();
		actionMode = null;
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// The stored mode is forgotten only if it is the one being destroyed, so a different mode
		// held in the field is not dropped.
		if (actionMode == mode) {
			actionMode = null;
		}
		if (adapter != null) {
			adapter.selectedPositions.clear();
			adapter.selectionMode = false;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The item with this id must already be in the menu, since findItem looks it up; it is then
	 * pinned to the action bar with the given icon.
	 */
	public MenuItem addMenuItem(Menu menu, int id, int iconId) {
		MenuItem item = menu.findItem(id).setIcon(iconId);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return item;
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		int count = adapter.getSelectedCount();
		String msg = "GalleryFragment onPrepareActionMode() selectedcount: " + count;
		AppLogger.log.debug(msg);

		// The menu is rebuilt on every invalidate. With no selection nothing is added and false is
		// returned; with a selection, delete (order 0) sits before forward (order 1) and the title
		// shows the count.
		menu.clear();
		if (count > 0) {
			menu.add(0, 1, 1, "");
			MenuItem menuItem = addMenuItem(menu, 1, R.drawable.ic_forward);
			mode.setTitle(getResources().getString(R.string.gallery_selected, String.valueOf(count)));

			menu.add(0, 0, 0, "");
			menuItem = addMenuItem(menu, 0, R.drawable.ic_delete_w);

			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gallery_fragment_media_pick, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.gallery_recycler);
        recyclerView.setLayoutManager(createLayoutManager());

		messageView = (TextView) view.findViewById(R.id.gallery_message);

		// The new view has no adapter yet, so a mode left over from the previous view is finished
		// here.
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}

		return view;
	}

	// ADAPTER
	public static class GalleryViewHolder extends RecyclerView.ViewHolder {
		public View itemView;
		public ImageView thumbnail;
		public LinearLayout checkSection;
		/**
		 * Set by the adapter on each bind; a plain tap reports this object.
		 */
		public Object item;

		public GalleryViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
            thumbnail = (ImageView)itemView.findViewById(R.id.image);
			LinearLayout infoSection = (LinearLayout) itemView.findViewById(R.id.gallery_info_section);
			TextView infoLabel = (TextView) itemView.findViewById(R.id.gallery_info_label);
			ImageView infoIconSmall = (ImageView) itemView.findViewById(R.id.gallery_info_icon_small);
			ImageView icon = (ImageView) itemView.findViewById(R.id.gallery_icon);
			// Stays null when the inflated layout has no gallery_check_selection view, which is
			// why applyThumbnailSize checks it.
			checkSection = (LinearLayout) itemView.findViewById(R.id.gallery_check_selection);
		}
	}

	/**
	 * Inner rather than static, so it can start the fragment's action mode and read its activity;
	 * it must therefore be built while the fragment is attached. selectedPositions only ever holds
	 * true entries, so its size is the selected count.
	 */
	public abstract class SelectableAdapter<T> extends RecyclerView.Adapter<GalleryViewHolder> {

		public List<T> items;
		public SparseBooleanArray selectedPositions;
		public boolean selectionMode = false;
		public float itemSize;
		public int columnCount;

		/**
		 * Flips one position, then recomputes selectionMode from the count, so deselecting the
		 * last item ends selection mode and finishes the action mode.
		 */
		public void toggleSelection(int pos) {
			if (selectedPositions.get(pos, false)) {
				selectedPositions.delete(pos);
			} else {
				selectedPositions.put(pos, true);
			}
			selectionMode = getSelectedCount() > 0;
			updateActionMode();
			notifyItemChanged(pos);
		}

		public int getSelectedCount() {
			return selectedPositions.size();
		}

		/**
		 * SparseBooleanArray keeps its keys in ascending order, so items come back in grid order
		 * rather than tap order; for example, taps on 5 and then 2 give items 2, 5.
		 */
		public List<T> getSelectedItems() {
			List<T> items = new ArrayList<T>(selectedPositions.size());
			for (int i = 0; i < selectedPositions.size(); i++) {
				items.add(getItem(selectedPositions.keyAt(i)));
			}
			return items;
		}
		
		/**
		 * Starts the action mode on the first selection and always calls invalidate, so
		 * onPrepareActionMode rebuilds the menu and title for the new count.
		 */
		public void updateActionMode() {
			if (selectionMode) {
				if (actionMode == null) {
					actionMode = getActivity().startActionMode(
							BaseGalleryFragment.this);
				}
				actionMode.invalidate();
			} else {
				if (actionMode != null) {
					actionMode.finish();
					actionMode = null;
				}
			}

		}

		public abstract void onItemClick(T item);

		public T getItem(int pos) {
			return items.get(pos);
		}

		// Fragment that owns this adapter
		public BaseGalleryFragment getFragment() {
			return BaseGalleryFragment.this;
		}

		public SelectableAdapter(List<T> items, int columnCount) {

			this.items = items;
			this.columnCount = columnCount;
			// The size is only an initial capacity; no position starts out selected.
			selectedPositions = new SparseBooleanArray(this.items.size());
			calculateItemSizeDp(getActivity(), columnCount);
		}

		@Override
		public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.image_search_web_thumbnail, parent, false);
			GalleryViewHolder vh = new GalleryViewHolder(view);
			applyThumbnailSize(parent, vh);
			return vh;
		}
		
		// THUMBNAIL SIZE
		void calculateItemSizeDp(Activity activity, int columnCount) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			float logicalDensity = activity.getResources().getDisplayMetrics().density;
			float dpWidth = metrics.widthPixels / logicalDensity;

			// The screen width in dp minus the gaps between columns, split evenly. For example,
			// 1080 px at density 2.5 is 432 dp; with an 8 px margin (3.2 dp) and 4 columns, (432 -
			// 3.2 × 3) / 4 = 105.6 dp per cell.
			itemSize = (dpWidth - (activity.getResources().getDimension(
					R.dimen.recycler_margin) / logicalDensity)
					* (columnCount - 1)) / columnCount;
		}

		// THUMBNAIL SIZE
		public void applyThumbnailSize(ViewGroup parent, GalleryViewHolder vh) {
			// Converts the dp size back to pixels with densityDpi / 160; for example, 400 dpi
			// gives 2.5 × 105.6 = 264 px, and the int cast drops any fraction. The same square
			// params go to the check overlay, so it covers the thumbnail exactly.
			int thumbnailSize = (int) (parent.getContext().getResources()
					.getDisplayMetrics().densityDpi / 160f * itemSize);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					thumbnailSize, thumbnailSize);
			vh.thumbnail.setLayoutParams(params);
			if (vh.checkSection != null) {
				vh.checkSection.setLayoutParams(params);
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

}
