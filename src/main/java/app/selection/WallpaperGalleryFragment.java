package app.selection;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.base.TrackedFragment;

import app.logging.AppLogger;

import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class WallpaperGalleryFragment extends TrackedFragment implements ActionMode.Callback {

    /**
     * Caches the cell's root, image and badge views; path is filled in on each bind.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public String path;
        public ImageView image;


        public LinearLayout selectionBadge;

        public GalleryViewHolder(View view) {
            super(view);
            this.root = view;
            image = (ImageView) view.findViewById(R.id.image);

            // The badge may be missing from the layout, which is why onCreateViewHolder checks it
            // for null.
            selectionBadge = (LinearLayout) view.findViewById(R.id.gallery_check_selection);
        }

    }

    /**
     * Paths are indexed by adapter position, and the selection keys are those same positions.
     */
    public static class GalleryAdapter extends RecyclerView.Adapter {
        public final WallpaperGalleryFragment owner;
        public float thumbSize;
        public boolean selectable = false;
        public SparseBooleanArray selection;

        public List<String> paths;

        public GalleryAdapter(WallpaperGalleryFragment owner, List<String> paths) {
            this.owner = owner;
            this.paths = paths;
            // The size is only an initial capacity: the array starts empty, so nothing is
            // selected.
            selection = new SparseBooleanArray(paths.size());

            Activity activity = owner.getActivity();

            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float displayWidthPixels = outMetrics.widthPixels;
            float density = activity.getResources().getDisplayMetrics().density;
            float displayWidth = displayWidthPixels / density;
            float marginWidth = activity.getResources().getDimension(R.dimen.recycler_margin) / density;
            // thumbSize is in dp: the display width in dp less three margins for the gaps between
            // four columns, divided by four. For 1080 px at density 3 and a 24 px margin, (360 - 3
            // x 8) / 4 = 84 dp.
            thumbSize = ((displayWidth - (3 * marginWidth)) / 4);


        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final GalleryViewHolder viewHolder = (GalleryViewHolder) holder;
            viewHolder.path = paths.get(position);
            // Holders are reused, so the background and the badge are reset on every bind.
            viewHolder.image.setBackgroundColor(viewHolder.image.getContext().getResources().getColor(R.color.transparent));
            AppImageLoader.getInstance().displayImage(viewHolder.path, viewHolder.image);

            // The badge is shown only for positions set to true in selection.
            if (selection.get(position))
                viewHolder.selectionBadge.setVisibility(View.VISIBLE);
            else
                viewHolder.selectionBadge.setVisibility(View.GONE);
            // Each bind attaches a new SelectItemClickListener holding this position and holder,
            // replacing the listener from any earlier bind.
            viewHolder.root.setOnClickListener(new SelectItemClickListener(this, position, viewHolder));

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_search_web_thumbnail, parent, false);
            GalleryViewHolder viewHolder = new GalleryViewHolder(view);
            // thumbSize is cast to int before conversion to pixels, so 84.7 dp is converted as 84.
            int size = MyFirebaseMessagingService.MessagingUtils.dpToPx(parent.getContext(), (int) thumbSize);
            // One LayoutParams instance gives the image and the badge the same square size.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
            viewHolder.image.setLayoutParams(layoutParams);
            if (viewHolder.selectionBadge != null) {
                viewHolder.selectionBadge.setLayoutParams(layoutParams);
            }
            return viewHolder;
        }
    }

    /**
     * Stays null when the asset folder yields no names.
     */
    public GalleryAdapter adapter;

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.media_links_docs);
    }

    /**
     * Every cell gets half the spacing above and below, so rows end up a full spacing apart. Cells
     * in the first column (position % 4 == 0) get no right offset, and the others get a full
     * spacing on the right. With a 24 px margin that is 12 px top and bottom, and 0 or 24 px on
     * the right.
     */
    public static class GallerySpacingDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public GallerySpacingDecoration(Context ctx) {
            spacing = ctx.getResources().getDimensionPixelSize(R.dimen.recycler_margin);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildLayoutPosition(view);
            if (pos % 4 == 0) {
                outRect.set(0, spacing / 2, 0, spacing / 2);
            } else {
                outRect.set(0, spacing / 2, spacing, spacing / 2);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wallpaper_gallery_fragment, null);
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.gallery_recycler);
        // Four columns, matching the division by four in the adapter's thumbSize and the % 4 in
        // the decoration.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 4);
        rv.setLayoutManager(glm);
        rv.addItemDecoration(new GallerySpacingDecoration(getActivity()));


        TextView galleryMessage = (TextView) v.findViewById(R.id.gallery_message);

        List<String> mediaPaths = new ArrayList<>();
        String dir = "wallpaper";
        AssetManager am = getContext().getAssets();
        String[] files = null;
        try {
            // Only the names come from assets; the URIs point at the hidden storage directory, so
            // the images are loaded from there.
            files = am.list(dir);
            if (files != null) {
                for (String name : files) {
                    mediaPaths.add(Uri.fromFile(new File(StorageUtils.getHiddenStoragePath("wallpaper"), name)).toString());

                }
            }
        } catch (IOException e) {
            // On an IOException the names added so far are kept; if there are none, the grid gets
            // no adapter.
            AppLogger.log.error("StorageUtils", e);
        }



        // The gallery message is hidden only when there are wallpapers to show.
        if (!mediaPaths.isEmpty()) {
            adapter = new GalleryAdapter(this, mediaPaths);
            rv.setAdapter(adapter);
            galleryMessage.setVisibility(View.GONE);
        }

        return v;
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Counts the entries held in selection.
        int selectedCount = adapter.selection.size();
        AppLogger.log.debug("MediaGalleryFragment onPrepareActionMode() selectedcount: " + selectedCount);
        menu.clear();
        // Items 1 (forward) and 0 (delete) are added only when something is selected; otherwise
        // the method returns false.
        if (selectedCount > 0) {
            menu.add(0, 1, 1, "");
            menu.findItem(1).setIcon(R.drawable.ic_forward).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mode.setTitle(getString(R.string.gallery_selected, String.valueOf(selectedCount)));
            menu.add(0, 0, 0, "");
            menu.findItem(0).setIcon(R.drawable.ic_delete_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            return true;
        } else {
            return false;
        }
    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                List<String> list = new ArrayList<>(adapter.selection.size());
                for (int i = 0; i < adapter.selection.size(); i++) {
                    // Selection keys are positions, so each key indexes paths directly.
                    int key = adapter.selection.keyAt(i);
                    list.add(adapter.paths.get(key));
                }
                for (final String path : list) {
                }
                break;
            default:
                break;
        }
        // The action mode ends after any item is clicked, recognised or not.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
