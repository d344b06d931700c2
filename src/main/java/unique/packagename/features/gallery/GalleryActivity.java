/*
 * Shows a chat's media, file and link attachments as three swipeable tabs. onCreate builds the
 * pager only when both storage permissions are already held; otherwise it requests them, and the
 * EasyPermissions callbacks either build the pager on grant or close the screen on denial. The
 * intent must carry extras with a "chattype" value and a "contactnumber" string, which are read
 * while the adapter is built. FREE_CHAT selects the free-chat filters, and any other type selects
 * the group-chat ones.
 */
package unique.packagename.features.gallery;

import android.Manifest.permission;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.device.CommonUtils;

import com.astuetz.PagerSlidingTabStrip;
import com.cloudphone.xwebphone.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.base.TitleProvider;
import app.core2.gallery.GalleryMediaFragment;
import app.dialog2.PaintFlagSpan;
import app.threads.list.EventThreadsFragment;

import pub.devrel.easypermissions.EasyPermissions;

import pub.devrel.easypermissions.AppSettingsDialog;

import unique.packagename.messages.threads.EventTypeFilter;
import unique.packagename.widget.PolicyOptionsChatFragment;

public class GalleryActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		String[] mPerms = {permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE};
		if (!CommonUtils.hasPermissions(this, mPerms)) {
			// The answer arrives in onRequestPermissionsResult, which forwards it to CommonUtils
			// together with this activity as the callbacks.
			CommonUtils.requestPermissions(this, "We require Storage Permission.", 7, mPerms);
		} else {
			setupViewPager();
		}
	}

	public final void setupViewPager() {
		final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		GalleryPagerAdapter adapter = new GalleryPagerAdapter(getSupportFragmentManager());
		// The null checks let the layout omit the pager or the tab strip without a crash.
		if (viewPager != null) {
			// A limit of 2 keeps both neighbours of any tab alive, so all three tabs stay created
			// once they have been shown.
			viewPager.setOffscreenPageLimit(2);
			viewPager.setAdapter(adapter);
		}
		if (tabStrip != null) {
			tabStrip.setViewPager(viewPager);
		}
	}

	public class GalleryPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Titles are looked up by position, so their order must match the order in which the
		 * constructor adds fragments.
		 */
		public String[] titles = {
				getString(R.string.tab_media),
				getString(R.string.tab_docs),
				getString(R.string.tab_links)
		};
		public ArrayList<TitleProvider> fragments = new ArrayList<>();

		public GalleryPagerAdapter(FragmentManager fm) {
			super(fm);
			// Tab order is media, then files, then links.
			GalleryMediaFragment mediaFragment = new GalleryMediaFragment();
			String number = getIntent().getStringExtra("contactnumber");
			// getExtras() is dereferenced directly, so launching without extras throws here.
			PolicyOptionsChatFragment.ChatType chattype = (PolicyOptionsChatFragment.ChatType) getIntent().getExtras().get("chattype");
			final Bundle itemBundle = new Bundle();
			itemBundle.putString("number", number);
			itemBundle.putSerializable("chattype", chattype);
			mediaFragment.setArguments(itemBundle);
			fragments.add(mediaFragment);

			// The == comparison works because enum constants are single instances. Any chattype
			// other than FREE_CHAT, including null, takes the group-chat branch.
			if(getIntent().getExtras().get("chattype") == PolicyOptionsChatFragment.ChatType.FREE_CHAT){
			TitleProvider filesFragment = EventThreadsFragment.newInstance(EventTypeFilter.FILE_ATTACHMENTS_FREE_CHAT, getIntent().getStringExtra("contactnumber"));
			fragments.add(filesFragment);
			TitleProvider linksFragment = EventThreadsFragment.newInstance(EventTypeFilter.LINK_ATTACHMENTS_FREE_CHAT, getIntent().getStringExtra("contactnumber"));
			fragments.add(linksFragment);
    } else {
				TitleProvider filesFragment = EventThreadsFragment.newInstance(EventTypeFilter.FILE_ATTACHMENTS_GROUP_CHAT, getIntent().getStringExtra("contactnumber"));
				fragments.add(filesFragment);
				TitleProvider linksFragment = EventThreadsFragment.newInstance(EventTypeFilter.LINK_ATTACHMENTS_GROUP_CHAT, getIntent().getStringExtra("contactnumber"));
				fragments.add(linksFragment);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {

			SpannableString sb = new SpannableString(titles[position]);
			// The span covers the whole title, from 0 to its length.
			sb.setSpan(new PaintFlagSpan(), 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			return sb;
		}

		@Override
		public Fragment getItem(int position) {
			return (Fragment) fragments.get(position);
		}

		@Override
		public int getCount() {
			// Fixed at 3, which matches the three fragments that each constructor branch adds and
			// the three titles.
			return 3;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		CommonUtils.onPermissionResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// The settings dialog is shown only when somePermissionPermanentlyDenied returns true, and
		// the activity finishes either way.
		if (CommonUtils.somePermissionPermanentlyDenied(this, perms)) {
			String rationale = null;
			String title = null;
			String positiveText = null;
			String negativeText = null;
			// The four strings start null, so every isEmpty check passes and each one falls back
			// to its resource string.
			if (TextUtils.isEmpty(rationale)) {
				rationale = this.getString(R.string.rationale_ask_again);
			}
			if (TextUtils.isEmpty(title)) {
				title = this.getString(R.string.title_settings_dialog);
			}
			if (TextUtils.isEmpty(positiveText)) {
				positiveText = this.getString(android.R.string.ok);
			}
			if (TextUtils.isEmpty(negativeText)) {
				negativeText = this.getString(android.R.string.cancel);
			}
			new AppSettingsDialog.Builder(this).setThemeResId(-1).setRationale(rationale).setTitle(title).setPositiveButton(positiveText)
					.setNegativeButton(negativeText).setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build().show();
		}
		// Reached for both a temporary and a permanent denial, so the gallery never opens without
		// storage access.
		this.finish();
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		setupViewPager();

	}

	@Override
	public String getTitleText() {
		return getString(R.string.media_links_docs);
	}

}
