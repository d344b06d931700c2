/*
 * Lets the user browse images and videos in up to two album tabs, one for each media kind the
 * intent allows through extra_allow_images and extra_allow_video, both of which default to true.
 * The adapter, pager and tab strip are wired in onCreate when write-storage access is already
 * held, or in onPermissionsGranted after the request. A denial finishes the activity.
 */
package unique.packagename.features.gallery;

import android.Manifest.permission;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.device.CommonUtils;

import com.astuetz.PagerSlidingTabStrip;
import com.cloudphone.xwebphone.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.base.TitleProvider;
import app.gallery.ImageAlbumFragment;
import app.dialog2.PaintFlagSpan;

import pub.devrel.easypermissions.EasyPermissions;

import unique.packagename.widget.MotorTrackerViewPager;

public class MediaPickerActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

	public MotorTrackerViewPager viewPager;
	public PagerSlidingTabStrip tabStrip;
	public FragmentPagerAdapter adapter;
	/**
	 * The default of 9 applies only when the intent has no extras. If extras exist but lack
	 * "max_items", getInt yields 0.
	 */
	public int maxItems = 9;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_media_pick);

		if (getIntent().getExtras() != null) {
			maxItems = getIntent().getExtras().getInt("max_items");
		}

		viewPager = (MotorTrackerViewPager) findViewById(R.id.viewpager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		final String[] mPerms = {permission.WRITE_EXTERNAL_STORAGE};
		if (!CommonUtils.hasPermissions(this, mPerms)) {
			// Uses request code 8. Until the grant arrives, adapter stays null and the pager has
			// no adapter.
			CommonUtils.requestPermissions(this, "We require Storage Permission.", 8, mPerms);
		} else {
			adapter = createAdapter();
			viewPager.setOffscreenPageLimit(2);
			viewPager.setAdapter(adapter);
			tabStrip.setViewPager(viewPager);
		}
	}

	public FragmentPagerAdapter createAdapter() {
		Intent intent = getIntent();
		boolean includeImages = intent.getBooleanExtra("extra_allow_images", true);
		boolean includeVideo = intent.getBooleanExtra("extra_allow_video", true);

		return new MediaPickerPagerAdapter(getSupportFragmentManager(), includeImages, includeVideo);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		CommonUtils.onPermissionResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		finish();
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		adapter = createAdapter();
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(adapter);
		tabStrip.setViewPager(viewPager);

	}

	@Override
	public void onBackPressed() {
		// Makes the tab strip visible again before the back action proceeds, even if something hid
		// it.
		tabStrip.setVisibility(View.VISIBLE);
		super.onBackPressed();
	}

	@Override
	public String getTitleText() {
		return getString(R.string.gallery_title);
	}

	public class MediaPickerPagerAdapter extends FragmentPagerAdapter {

		public String[] titles = { getString(R.string.tab_images), getString(R.string.tab_video) };
		public ArrayList<TitleProvider> fragments = new ArrayList<TitleProvider>();

		/**
		 * With both flags false, no fragment is added and getCount returns 0, which leaves the
		 * pager empty.
		 */
		public MediaPickerPagerAdapter(FragmentManager fm, boolean isImageSelected, boolean isVideoSelected) {
			super(fm);

			if (isImageSelected) {
				ImageAlbumFragment imageFragment = new ImageAlbumFragment();
				fragments.add(imageFragment);
			}

			if (isVideoSelected) {
				ImageAlbumFragment videoFragment = new ImageAlbumFragment();
				// Both tabs use ImageAlbumFragment, and only the source set here makes this one
				// list videos.
				videoFragment.source = ImageAlbumFragment.MediaSource2.VIDEO;
				fragments.add(videoFragment);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {

			boolean isVideo = ((ImageAlbumFragment) fragments.get(position)).source == ImageAlbumFragment.MediaSource2.VIDEO;
			// The title follows the fragment's source rather than its position. For example, when
			// images are disallowed, the single video tab at position 0 still gets titles[1].
			SpannableString sb = new SpannableString(titles[isVideo ? 1 : 0]);
			sb.setSpan(new PaintFlagSpan(), 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			return sb;

		}

		@Override
		public Fragment getItem(int position) {
			return (Fragment) fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
