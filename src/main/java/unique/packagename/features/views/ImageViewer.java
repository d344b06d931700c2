/*
 * Full-screen viewer that shows one image, taken from the "extra_uri" intent extra, in a zoom
 * fragment, with fade transitions on entering and leaving. The menu offers a save that copies a
 * local file into the public storage folder. Home, or any touch that no view handles, closes the
 * screen. Resume and pause report the screen's foreground state to the application under the
 * class's simple name.
 */
package unique.packagename.features.views;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cloudphone.xwebphone.R;

import java.io.File;
import java.io.IOException;

import app.contactinfo.ImageZoomFragment;

import unique.packagename.VippieApplication;
import unique.packagename.util.StorageUtils;

public class ImageViewer extends AppCompatActivity {
	public static final int DEFAULT_RESULT = RESULT_CANCELED;

	public Uri imageUri;

	private Handler handler = new Handler();

	@Override  public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_viewer);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		imageUri = getIntent().getParcelableExtra("extra_uri");
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.content_frame, createFragment(imageUri), null);
		ft.commit();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_viewer, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.viewer_menu_save: {
				// Only file URLs can be copied; content or web URIs make the save item do nothing.
				if (imageUri != null && URLUtil.isFileUrl(imageUri.toString())) {
					new StringBuilder("ImageViewer saveMember image uri: ").append(imageUri).toString();
					File from = new File(imageUri.getPath());
					File to = new File(StorageUtils.getPublicRootDir() + from.getName());

					try {
						StorageUtils.copyFile(from, to);
						Toast.makeText(this, getString(R.string.viewer_save_confirmation), Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						// A failed copy is logged and reported with a toast.
						Log.e("ImageViewer", "", e);
						Toast.makeText(this, "Could not save image", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
		// Every item, handled or not, still goes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		VippieApplication.setForegroundScheduled(false, getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		// Foreground is set before super.onResume, while onPause clears it after super.onPause.
		VippieApplication.setForegroundScheduled(true, getClass().getSimpleName());
		super.onResume();
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		// onTouchEvent only sees touches that no view consumed. The isFinishing check stops the
		// later events of the same gesture from calling finish again.
		if (!isFinishing())
			finish();
		return super.onTouchEvent(event);
	}

	public Fragment createFragment(Uri uri) {
		Fragment f = new ImageZoomFragment();
		Bundle args = new Bundle();
		// A null uri, as when the intent had no extra, is passed on unchanged.
		args.putParcelable("uri", uri);
		f.setArguments(args);
		return f;
	}
}
