/*
 * Activity that places a new wallpaper gallery fragment into the content frame of the base frame
 * layout and shows the wallpaper gallery string as its screen title.
 */
package unique.packagename.features.wallpaper;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.cloudphone.xwebphone.R;

import app.base.BaseActivity;
import app.selection.WallpaperGalleryFragment;

/**
 * Activity showing the wallpaper gallery.
 */
public class WallpaperGalleryActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the transaction, because the replace below needs
		// R.id.content_frame to exist in the view hierarchy as its container.
		this.setContentView(R.layout.base_frame);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, new WallpaperGalleryFragment(), null);
		transaction.commit();
	}
	
	@Override
	public String getTitleText(){
		return getString(R.string.wallpaper_chooser_wallpaper_galery);
	}

}
