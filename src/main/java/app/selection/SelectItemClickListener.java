/*
 * Handles a tap on a gallery item. In selection mode it toggles that position in the adapter's
 * selection and redraws the item. Otherwise it returns the item's path to the caller as the
 * RESULT_OK result and closes the activity.
 */
package app.selection;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.View;

public class SelectItemClickListener implements View.OnClickListener {

    public final WallpaperGalleryFragment.GalleryAdapter adapter;
    public final int position;
    public final WallpaperGalleryFragment.GalleryViewHolder item;

    public SelectItemClickListener(WallpaperGalleryFragment.GalleryAdapter adapter, int position, WallpaperGalleryFragment.GalleryViewHolder item) {

        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View v) {


        if (adapter.selectable) {
            SparseBooleanArray selection = adapter.selection;
            if (selection.get(position, false)) {
                adapter.selection.delete(position);
            } else {
                adapter.selection.put(position, true);
            }

            // Leaves selection mode as soon as the last item is deselected. For example, with only
            // position 3 selected, tapping 3 empties the selection, sets selectable to false, and
            // makes the next tap return a path.
            adapter.selectable = adapter.selection.size() > 0;

            adapter.notifyItemChanged(position);
        } else {
            String filePath = item.path;
            Intent intent = new Intent();
            intent.putExtra("key_result_uri", Uri.parse(filePath));
            // The item's path is returned as a Uri under "key_result_uri".
            adapter.owner.getActivity().setResult(Activity.RESULT_OK, intent);
            adapter.owner.getActivity().finish();
        }

    }
}
