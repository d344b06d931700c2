package app.gallery;

import android.view.View;

import unique.packagename.features.gallery.MediaPickerActivity;

/**
 * In selection mode a tap changes the cell's selection; otherwise the holder's item goes to the
 * adapter's onItemClick.
 */
public class ThumbnailClickListener implements View.OnClickListener {
	
	public final int position;
	public final BaseGalleryFragment.SelectableAdapter adapter;
	public final BaseGalleryFragment.GalleryViewHolder holder;
	
	public ThumbnailClickListener(BaseGalleryFragment.SelectableAdapter adapter, int position, BaseGalleryFragment.GalleryViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		if (adapter.selectionMode) {
            if (adapter.getFragment().getActivity() instanceof MediaPickerActivity) {
                // Adding is allowed while the selected count is below maxSelection. Example:
                // with a maximum of 3, a fourth pick is refused when 3 are selected; from
                // then on only deselection works.
                boolean toggleSelection = adapter.selectedPositions.size() < ((MediaPickerActivity) adapter.getFragment().getActivity()).maxItems;
                if (toggleSelection) {
                    adapter.toggleSelection(position);
                } else {
                    // At the limit, a tap on an unselected cell does nothing and a tap on a
                    // selected cell deselects it, repeating toggleSelection's steps.
                    if (adapter.selectedPositions.get(position, false)) {
                        adapter.selectedPositions.delete(position);
                        adapter.selectionMode = adapter.getSelectedCount() > 0;
                        adapter.updateActionMode();
                        adapter.notifyItemChanged(position);
                    }
                }
            }
            else {
                adapter.toggleSelection(position);
            }
		} else {
			adapter.onItemClick(holder.item);
		}
	}
}
