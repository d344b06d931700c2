package app.gallery;

import android.net.Uri;

/**
 * One MediaStore row of the picker: its id, file path, bucket (album) name and content uri.
 */
public class MediaItem {
	public final String id;
	public final String data;
	public final String bucket;
	public final Uri uri;

	public MediaItem(String id, String data, String bucket, Uri uri) {
		this.id = id;
		this.data = data;
		this.bucket = bucket;
		this.uri = uri;
	}
}
