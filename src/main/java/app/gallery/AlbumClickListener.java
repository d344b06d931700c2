/*
 * Forwards a tap on an album cell to its adapter's openAlbum, with the album item the listener was
 * built for.
 */
package app.gallery;

import android.view.View;

public class AlbumClickListener implements View.OnClickListener {

	public final MediaItem album;
	public final ImageAlbumFragment.AlbumAdapter adapter;
	
	public AlbumClickListener(ImageAlbumFragment.AlbumAdapter adapter, MediaItem album) {
		this.adapter = adapter;
		this.album = album;
	}
	
	@Override
	public void onClick(View view) {
		adapter.openAlbum(album);
	}
}
