/*
 * Lists media albums from the MediaStore. On each resume it queries the source's content URI
 * newest first, groups the rows by bucket name into albumImages, and builds items: one entry per
 * album plus a leading all-files entry that maps to every row. AlbumAdapter shows each entry in a
 * two-column grid with its bucket name, a thumbnail from its newest row, and the size of its list
 * in albumImages. Tapping an album pushes a MediaPickerFragment onto the activity's back stack,
 * with that album's list and the same source. The selection and action-mode callbacks are left
 * empty here.
 */
package app.gallery;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.camera.BitmapManager;
import com.cloudphone.xwebphone.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.logging.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unique.packagename.features.gallery.MediaPickerActivity;
import unique.packagename.util.imageloader.AppImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import androidx.fragment.app.FragmentTransaction;

public class ImageAlbumFragment extends BaseGalleryFragment {
	
	/**
	 * Set to IMAGE by the constructor; it decides the query URI and projection and how thumbnails
	 * are loaded.
	 */
	public MediaSource2 source;
	/**
	 * One entry per album, all-files first. The same list object is handed to the adapter, so
	 * onResume clears and refills it in place.
	 */
	public List<MediaItem> items;
	/**
	 * Maps a bucket name to that album's rows. It is created in onCreateView, so it exists before
	 * onResume fills it.
	 */
	public Map<String, List<MediaItem>> albumImages;

	/**
	 * Pairs a content URI with the columns to query. IMAGE and VIDEO are its two instances, and
	 * because equals is not overridden, callers compare against them by identity.
	 */
	public abstract static class MediaSource2 {		
		public abstract Uri getUri();
		public abstract String[] getProjection();
		
		public static final MediaSource2 IMAGE = new MediaSource2() {
			public String[] columns = {
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Images.Media.DATE_TAKEN,
					MediaStore.Images.Media.DATA
				};
			
			@Override
			public Uri getUri() {
				return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			}

			@Override
			public String[] getProjection() {
				return columns;
			}
		};
		
		public static final MediaSource2 VIDEO = new MediaSource2() {
			public String[] columns = {
					MediaStore.Video.Media._ID,
					MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Video.Media.DATE_TAKEN,
					MediaStore.Video.Media.DATA
				};
			
			@Override
			public Uri getUri() {
				return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			}

			@Override
			public String[] getProjection() {
				return columns;
			}
		};
	}
	
	static {
		// Image loader display options; the built result is not kept
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		optionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.cacheOnDisk(true);
		optionsBuilder.considerExifParams(true);
		optionsBuilder.build();
	}

	public ImageAlbumFragment() {
		source = MediaSource2.IMAGE;
		items = new ArrayList<MediaItem>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);
		albumImages = new HashMap<String, List<MediaItem>>();

		return v;
	}
	
	@Override
	public int getColumnCount() {
		return 2;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public class AlbumAdapter extends SelectableAdapter {
						
		@Override
		public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.media_gallery_album_view_holder, parent, false);
			AlbumViewHolder vh = new AlbumViewHolder(view);
			applyThumbnailSize(parent, vh);
			return vh;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			final GalleryViewHolder galleryHolder = (GalleryViewHolder) viewHolder;
			// The raw SelectableAdapter type leaves items typed as Object, hence the MediaItem
			// cast.
			MediaItem item = (MediaItem) items.get(position);
			galleryHolder.item = item;
			AlbumViewHolder holder = (AlbumViewHolder) galleryHolder;
			holder.thumbnail.setBackgroundColor(galleryHolder.thumbnail.getContext().getResources().getColor(R.color.transparent));
			
			bindThumbnail(galleryHolder, item);
			
			// Position 0 is always the all-files entry, built first in onResume, so it gets the
			// files icon. Other cells get the layout's default icon back, because a recycled
			// holder may have shown the files icon.
			if (position == 0) {
				((ImageView) holder.icon).setImageResource(R.drawable.files);
			} else {
				holder.icon.setImageDrawable(holder.defaultIcon);
			}
			
			holder.title.setText(item.bucket);
			// The all-files entry's bucket is the all_files string, whose list holds every row, so
			// its count is the total.
			holder.size.setText(Integer.toString(albumImages.get(item.bucket).size()));
			holder.itemView.setOnClickListener(new AlbumClickListener(this, item));
		}
		
		public void bindThumbnail(GalleryViewHolder vh, MediaItem item) {
			// Images are set straight from their content URI; videos get a BitmapManager thumbnail
			// looked up by the row id.
			if (source.equals(MediaSource2.IMAGE)) {
				vh.thumbnail.setImageURI(item.uri);
			} else {
				vh.thumbnail.setImageBitmap(bitmapManager.getThumbnail(
						getActivity().getContentResolver(), Long.parseLong(item.id), 3, null, true));
			}
		}
		
		@Override
		public void onItemClick(Object item) {
			openAlbum((MediaItem) item);
		}
		
		/**
		 * The host must be a MediaPickerActivity. The picker gets the very list stored in
		 * albumImages, and the transaction is added with a back-stack entry so going back returns
		 * to this album grid; the activity's tab strip is hidden meanwhile.
		 */
		public void openAlbum(MediaItem item) {
			MediaPickerActivity activity = (MediaPickerActivity) getActivity();
			MediaSource2 albumSource = source;
			List<MediaItem> albumItems = albumImages.get(item.bucket);
			MediaPickerFragment fragment = new MediaPickerFragment();
			fragment.source = albumSource;
			fragment.items = albumItems;
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragment, fragment, "fr");
			transaction.addToBackStack("fr");
			transaction.commit();
			activity.tabStrip.setVisibility(View.GONE);
		}
		
		public class AlbumViewHolder extends GalleryViewHolder {
			public ImageView icon;
			public TextView title;
			public TextView size;
			/**
			 * Captured from the inflated layout before any bind, so binds at non-zero positions
			 * can restore it.
			 */
			private Drawable defaultIcon;
			
			public AlbumViewHolder(View itemView) {
				super(itemView);
				
				icon = (ImageView) itemView.findViewById(R.id.album_icon);
				defaultIcon = icon.getDrawable();
				title = (TextView) itemView.findViewById(R.id.album_title);
				size = (TextView) itemView.findViewById(R.id.album_size);
			}
		}
		
		public BitmapManager bitmapManager = BitmapManager.instance();
		
		public AlbumAdapter(List items, int columnCount) {
			super(items, columnCount);
			AppImageLoader.getInstance();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both collections are rebuilt from scratch on every resume, so the albums reflect media
		// added or removed while the fragment was paused.
		albumImages.clear();
		items.clear();
		
		String[] projection = source.getProjection();
		int idIndex;
		int bucketIndex;
		int dateIndex;
		int dataIndex;

		Uri images = source.getUri();
		String bucket;
		String date;
		String data;
		String id;
		// date_added DESC puts the newest rows first, so the first row seen for a bucket, which
		// becomes the album's entry and thumbnail, is its newest.
		Cursor cursor = getActivity().getContentResolver().query(images, projection, null, null, "date_added DESC");
		String msg = new StringBuilder("ListingImages  query count=").append(cursor.getCount()).toString();
		AppLogger.log.info(msg);

		// An empty result skips the loop, and showAdapter then shows the message view.
		if (cursor.moveToFirst()) {
			idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			bucketIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
			dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			
			List<MediaItem> allItems = new ArrayList<MediaItem>();
			String allFilesString = getString(R.string.all_files);
			do {
				bucket = cursor.getString(bucketIndex);
				date = cursor.getString(dateIndex);
				data = cursor.getString(dataIndex);
				id = cursor.getString(idIndex);
				
				// Looked up before this row is added, so null here means the bucket is new.
				List<MediaItem> bucketList = albumImages.get(bucket);
				
				Uri uri = ContentUris.withAppendedId(images, Long.parseLong(id));
				MediaItem item = new MediaItem(id, data, bucket, uri);
				
				// True only for the first row. allItems is put into the map before it is filled;
				// later adds go to the same list object, so the map entry sees them.
				if (!albumImages.containsKey(allFilesString)) {
					albumImages.put(allFilesString, allItems);
					items.add(new MediaItem(id, data, allFilesString, uri));
				}
				// Example, newest first: A in Camera, B in Screens, C in Camera gives items
				// [all-files(A), A, B] and albumImages {all-files: [A, B, C], Camera: [A, C],
				// Screens: [B]}, shown as counts 3, 2 and 1.
				if (bucketList == null) {
					bucketList = new ArrayList<MediaItem>();
					albumImages.put(bucket, bucketList);
					items.add(item);
				}
				allItems.add(item);
				bucketList.add(item);

				msg = new StringBuilder("ListingImages id =")
						.append(id).append(" bucket=").append(bucket).append("  date_taken=")
						.append(date).append(" DATA: ").append(data).toString();
				AppLogger.log.info(msg);

			} while (cursor.moveToNext());

		}
		// Attached after every query, including an empty result.
		showAdapter();
		// Closed after showAdapter; the MediaItems hold the strings and URIs already read from the
		// cursor.
		cursor.close();
	}

	@Override
	public SelectableAdapter createAdapter() {
		// showAdapter calls this on every resume, so each resume discards any earlier selection.
		AlbumAdapter adapter = new AlbumAdapter(items, getColumnCount());
		return adapter;
	}
	
	@Override
	public void onItemAction(Object item) {
	}

	@Override
	public void onSelectedItems(List<Object> items) {
	}

}
