/*
 * Full-screen pager over the image and video attachments of one conversation, opened with an
 * EventData in the "extra_data" extra. Once storage permission is granted, a CursorLoader keyed by
 * the event's type loads chat or group-chat events with the same number and subtype 2 or 3, newest
 * first. showCursor then builds the MediaViewerPagerAdapter and jumps to the opening event. Page
 * changes refresh the position text, toolbar and options menu, whose actions star, delete, save,
 * share, forward or reuse the current attachment. Assigning an image as a contact background
 * chains two results, contact pick (4) then crop (5), sharing contactId, contactLookupKey and
 * outputUri. EventBus progress events, received between onStart and onStop, refresh the adapter.
 */
package unique.packagename.features.attachment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import app.device.CommonUtils;

import com.android.camera.CropImageActivity;
import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.base.BaseActivity;
import app.contacts.ui.ContactCallback;
import app.contacts.ui.ContactSelectionMarker;
import app.contacts.ui.ContactsDao;
import app.events.factory.EventFactories;
import app.attachment.MediaViewerPagerAdapter;
import app.policy.PolicyStore;

import unique.packagename.attachement.Progress;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.messages.forward.ForwardMessagesActivity;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class AttachmentViewerActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, EasyPermissions.PermissionCallbacks {

	/**
	 * Page shown when the opening event is not found in the cursor.
	 */
	public static final int initialPosition = 0;

	public Toolbar           toolbar;
	public TextView          positionText;
	public ViewPager         viewPager;
	public EventData         currentEvent;
	/**
	 * Same object as CommonUtils.contactLookup; cast to ContactsDao when resolving sender names
	 * for the toolbar.
	 */
	public ContactSelectionMarker contactManager;
	/**
	 * contactId and contactLookupKey are set by the contact-pick result (request 4) and read once
	 * the crop returns (request 5).
	 */
	public Long              contactId;
	public String            contactLookupKey;
	/**
	 * Crop destination, created when handling request 4 and stored as the policy background when
	 * handling request 5.
	 */
	public Uri               outputUri;

	/**
	 * Stays null until the first non-empty loader result; onCreateOptionsMenu checks for that,
	 * while the other readers are only reached once pages exist.
	 */
	public MediaViewerPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attachment_image_viewer);

		positionText   = (TextView) findViewById(R.id.viewer_status_text);
		viewPager      = (ViewPager) findViewById(R.id.viewpager);
		contactManager = CommonUtils.contactLookup;

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		Intent      intent    = getIntent();
		// Event the viewer was opened on: its type picks the loader, its number scopes the query
		// and its eventId picks the start page.
		EventData   eventData = intent.getParcelableExtra("extra_data");

		ImageView next = (ImageView) findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Moves one page, then rebuilds the menu because the star icon and image-only
					// options depend on the current page.
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					invalidateOptionsMenu();
				}
			});
		}

		ImageView prev = (ImageView) findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
					invalidateOptionsMenu();
				}
			});
		}

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updatePositionText();
				invalidateOptionsMenu();
				updateToolbar();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageScrollStateChanged(int state) { }
		});

		// check permission granted if so start the loader otherwise notify user to grant permission
		String [] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE};
		// The loader id is the event type, which onCreateLoader maps to chat (3) or group-chat (4)
		// events. Without permission, request code 8 is sent, and a grant later starts the same
		// loader in onPermissionsGranted.
		if (CommonUtils.hasPermissions(this, permissions)) {
			getSupportLoaderManager().initLoader(eventData.getType(), null, this);
		} else {
			CommonUtils.requestPermissions(this, "We require Storage Permission.", 8,
					permissions);
		}
	}

	@Override
	public String getTitleText() {
		return null;
	}

	/**
	 * Returns the local file for subType 2 via ImageAttachmentEventData or subType 3 via
	 * VideoAttachmentEventData, and an empty string for any other subtype.
	 */
	public final String getImagePath(EventData eventData) {
		String imagePath = "";
		if (eventData.subType == 2) {
			ImageAttachmentEventData attachData = new ImageAttachmentEventData(eventData);
			imagePath = attachData.getLocalFilePath();
		}
		if (eventData.subType == 3) {
			VideoAttachmentEventData attachData = new VideoAttachmentEventData(eventData);
			imagePath = attachData.getPath();
		}
		return imagePath;
	}

	/**
	 * Same subtype dispatch as getImagePath, but returns the thumbnail file path.
	 */
	public final String getThumbnailPath(EventData eventData) {
		String thumbPath = "";
		if (eventData.subType == 2) {
			ImageAttachmentEventData attachData = new ImageAttachmentEventData(eventData);
			thumbPath = attachData.getLocalThumbPath();
		}
		if (eventData.subType == 3) {
			VideoAttachmentEventData attachData = new VideoAttachmentEventData(eventData);
			thumbPath = attachData.getThumbPath();
		}
		return thumbPath;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_viewer_menu, menu);
		// The star toggle is added in code. Id 3 is used when the event is already starred and id
		// 2 when it is not, matching the unstar and star cases in onOptionsItemSelected. The image
		// options group is visible only for subType 2.
		if(adapter != null){
			EventData eventData = adapter.getEventData(viewPager.getCurrentItem());
			if (eventData != null) {
				if (eventData.isStar()) {
					menu.add(Menu.NONE, 3, 0, R.string.viewer_menu_starred);
					menu.findItem(3).setIcon(R.drawable.ic_starred_message)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				} else {
					menu.add(Menu.NONE, 2, 0, R.string.viewer_menu_starred);
					menu.findItem(2).setIcon(R.drawable.ic_starred_message_off)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
				menu.setGroupVisible(R.id.image_options_group, 2 == eventData.subType);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		// Called for the first load and for every later content change; showCursor tells the two
		// apart by whether the adapter exists yet.
		showCursor(cursor);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only while started, so onProgressChanged does not run on a stopped activity.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		Intent      intent    = getIntent();
		EventData   eventData = intent.getParcelableExtra("extra_data");
		// Init loader by the event type
		getSupportLoaderManager().initLoader(eventData.getType(), null, this);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Permanently denied permissions can only be granted from system settings, so the settings
		// dialog is offered; the viewer closes either way.
		if (CommonUtils.somePermissionPermanentlyDenied(this, perms)){
			new AppSettingsDialog.Builder(this).build().show();
		}
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the raw result to CommonUtils.onPermissionResult with this activity as the
		// callback target.
		CommonUtils.onPermissionResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Both queries select events of the given type and number whose subtype is 2 or 3, ordered
		// newest first, so page 0 is the latest attachment. Type 4 reads the group-chat URI but
		// reuses the chat projection, and any other id yields null.
		switch (id) {
			case 3:
				return new CursorLoader(this, EventsContract.ChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
						"type=? AND number=? AND subtype in (2,3)",
						new String[] {
								String.valueOf(3),
								((EventData)this.getIntent().getParcelableExtra("extra_data")).number
						},
						"timestamp DESC");

			case 4:
				return new CursorLoader(this, EventsContract.GroupChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
						"type=? AND number=? AND subtype in (2,3)",
						new String[] {
								String.valueOf(4),
								((EventData)this.getIntent().getParcelableExtra("extra_data")).number
						},
						"timestamp DESC");
		}
		return null;
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's cursor reference so it stops reading a cursor the loader is
		// releasing.
		this.adapter.cursor = null;
	}

	/**
	 * @param requestCode - request code identifying caller
	 * @param resultCode  - result code from caller
	 * @param data        - intent containing supported parameters
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, leaving contactId, contactLookupKey and outputUri
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

				case 4:
				{
					// Kept in fields because they are needed only after the crop activity returns
					// with request 5.
					contactId        = data.getLongExtra("contact_id", -1L);
					contactLookupKey = data.getStringExtra("contact_lookup_key");

					EventData   eventData = this.adapter.getEventData(viewPager.getCurrentItem());
					String      imagePath = "";

					imagePath = getImagePath(eventData);

					// Requests a collection before handing a possibly large image to the crop
					// activity.
					System.gc();
					Intent   cropIntent = new Intent(this, CropImageActivity.class);
					Uri          srcUri = Uri.parse("file://" + imagePath);
					cropIntent.setDataAndType(srcUri, "image/jpeg");

					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					Display       d  = wm.getDefaultDisplay();
					Point size = new Point();
					d.getSize(size);
					int sw = size.x;
					int sh = size.y;
					// Forces portrait dimensions with the shorter side as width, e.g. a 1920x1080
					// landscape screen gives sw=1080, sh=1920.
					if (sh < sw) {
						int w = sw;
						sw = sh;
						sh = w;
					}
					Resources res = getResources();
					int tbh = res.getDimensionPixelSize(R.dimen.toolbar_height)
							+ res.getDimensionPixelSize(R.dimen.bars_height);

					// Subtracts toolbar and bar heights so the crop matches the visible area; with
					// tbh=200 the example yields output and aspect 1080x1720.
					sh -= tbh;
					cropIntent.putExtra("outputX", sw);
					cropIntent.putExtra("outputY", sh);
					cropIntent.putExtra("aspectX", sw);
					cropIntent.putExtra("aspectY", sh);
					cropIntent.putExtra("scale",    true);

					// Timestamp-named JPEG in hidden attachments storage, kept in outputUri for
					// request 5.
					outputUri = Uri.fromFile(new File(StorageUtils.getHiddenStoragePath("attachments/"),
							EventData.createTimestampId() + ".jpg"));
					cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
					startActivityForResult(cropIntent, 5);
					break;
				}

				case 5:
				{
					// The lookup key takes precedence; the numeric id is used only when the key is
					// empty and the id is not negative.
					Contact contact = null;
					if (!TextUtils.isEmpty(contactLookupKey)){
						contact = ((ContactsDao) CommonUtils.contactLookup).getContactByLookupKey(contactLookupKey);
					} else if (contactId >= 0L) {
						contact = ((ContactsDao) CommonUtils.contactLookup).getContactById(contactId);
					}

					if (contact != null && contact.hasVisiblePhones()) {
						Policy.FetchValues values = null;
						// The first phone with a non-empty label supplies the policy lookup
						// values; if none has a label, values stays null.
						for (Phone p : contact.phones) {
							if (!TextUtils.isEmpty(p.label)) {
								values = new Policy.FetchValues(p.label, 0);
								break;
							}
						}

						PolicyStore policyStore = new PolicyStore();
						Policy   policy         = policyStore.getPolicyForValues(values);

						// Stores the cropped file as that policy's background, saves it, then
						// opens the contact's info screen.
						policy.setBackgroundImage(outputUri.toString(), true);
						policy.save();

						Intent intent = ContactInfoActivity.createIntent(this, contact);
						startActivity(intent);
					}
					break;
				}
			}
		}
	}

	/**
	 * Callback for getContactForEventAsync that sets the toolbar title to the resolved contact's
	 * name, ignoring a null contact.
	 */
	public static class ContactTitleUpdater implements ContactCallback {

		public Toolbar toolbar;

		public ContactTitleUpdater(Toolbar toolbar) {
			this.toolbar = toolbar;
		}

		@Override
		public void onContactSelected(Contact contact) {
			if (contact != null) {
				toolbar.setTitle(contact.name);
			}
		}
	}

	public void showCursor(Cursor cursor) {

		// An empty result leaves nothing to page through, so the pager is cleared and the viewer
		// closes.
		if (cursor.getCount() == 0){
			viewPager.setAdapter(null);
			finish();
		} else {
			// On the first load, builds the adapter and scans rows for one whose first column
			// equals the opening eventId to pick the start page. Later loads swap in the new
			// cursor and keep the current index.
			if (adapter == null) {
				adapter = new MediaViewerPagerAdapter(this, cursor);
				viewPager.setAdapter(adapter);
				int     position = initialPosition;
				cursor.moveToFirst();

				EventData eventData = getIntent().getParcelableExtra("extra_data");
				if (eventData != null) {
					long eventId = eventData.eventId;
					// Linear scan; if no row matches, position stays at initialPosition, the
					// newest attachment.
					while (!cursor.isAfterLast()) {
						if (cursor.getLong(0) == eventId) {
							position = cursor.getPosition();
							break;
						}
						cursor.moveToNext();
					}
				}
				viewPager.setCurrentItem(position);
				updatePositionText();
				invalidateOptionsMenu();
				updateToolbar();
			} else if (!cursor.isClosed()) {
				adapter.cursor = cursor;
				adapter.notifyDataSetChanged();
				updatePositionText();
				invalidateOptionsMenu();
				updateToolbar();
			}
		}
	}

	public final void updateToolbar() {
		EventData eventData = this.adapter.getEventData(viewPager.getCurrentItem());
		if (eventData != null) {
    		// For type 3, direction 1 shows the raw number as the title. Other types with
    		// direction 1 resolve the contact asynchronously through ContactTitleUpdater, and any
    		// other direction shows the "you" string.
    		if (eventData.getType() == 3) {
    			if (eventData.direction == 1) {
    				toolbar.setTitle(eventData.number);
    			} else {
    				toolbar.setTitle(R.string.image_viewer_you);
    			}
    		} else {
				if (eventData.direction == 1) {
					ContactTitleUpdater callback = new ContactTitleUpdater(toolbar);
					((ContactsDao) this.contactManager).getContactForEventAsync(eventData,
							false, callback);
				} else {
					toolbar.setTitle(R.string.image_viewer_you);
				}
    		}
			// Subtitle is Date.toString of the event's millisecond timestamp.
			toolbar.setSubtitle(String.valueOf(new Date(eventData.timestamp)));
    	}
	}

	public final void updatePositionText() {
		int         currentPosition = viewPager.getCurrentItem();
		int         numberOfAllItems = this.adapter.cursor.getCount();
		String      positionText;

		// Converts the 0-based page to the 1-based display, e.g. page 2 of 5 reads 3 of 5; the
		// modulo wraps any index past the end.
		currentPosition %= numberOfAllItems;
		currentPosition++;

		// onProgressChanged compares against currentEvent, so it must follow the visible page.
		currentEvent = this.adapter.getEventData(viewPager.getCurrentItem());
		positionText = getString(R.string.image_viewer_position, String.valueOf(currentPosition),
				String.valueOf(numberOfAllItems));

		this.positionText.setText(positionText);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every action works on the attachment at the current page; mimeType is filled only by the
		// share case.
		String mimeType = "" ;
		switch (item.getItemId()) {
			case 2: {
				EventData eventData = this.adapter.getEventData(viewPager.getCurrentItem());
				if (eventData != null){
					// Star (2) and unstar (3) clear error and processTimestamp before saving; the
					// invalidation at the end then swaps the star icon.
					eventData.withStar(true);
					eventData.error = "";
					eventData.processTimestamp = 0L;
					eventData.save(this, true);
				}
				break;
			}

			case 3: {
				EventData eventData = this.adapter.getEventData(viewPager.getCurrentItem());
				if (eventData != null){
					eventData.withStar(false);
					eventData.error = "";
					eventData.processTimestamp = 0L;
					eventData.save(this, true);
				}
				break;
			}

			case R.id.viewer_menu_delete: {
				EventData eventData = this.adapter.getEventData(viewPager.getCurrentItem());
				// Marks the event isDeleted=1 and saves it, then deletes the image and thumbnail
				// files. Each file is evicted from the image cache only if it was actually
				// deleted.
				eventData.isDeleted = 1;
				eventData.error = "";
				eventData.processTimestamp = 0L;
				eventData.save(this, true);

				File imageFile = new File(getImagePath(eventData));
				boolean deletedImage = imageFile.delete();
				if (deletedImage)
					unique.packagename.util.imageloader.AppImageLoader
							.getInstance().removeCachedPhoto(this.getImagePath(eventData));

				File thumbnailFile = new File(getThumbnailPath(eventData));
				boolean deletedThumbnail = thumbnailFile.delete();
				if (deletedThumbnail)
					unique.packagename.util.imageloader.AppImageLoader
							.getInstance().removeCachedPhoto(this.getThumbnailPath(eventData));
				break;
			}

			case R.id.viewer_menu_save: {
				EventData eventData = this.adapter.getEventData(viewPager.getCurrentItem());
				// Events with flag bit 1 set are left unsaved.
				if ((eventData.flags & 1) == 1) break;

				String      imagePath = this.getImagePath(eventData);
				if (!TextUtils.isEmpty(imagePath)) {
					File    src = new File(imagePath);
					boolean result = false;
					// Copies into public attachments storage under the same file name; an existing
					// destination counts as success without copying.
					File dest = new File(StorageUtils.getStoragePath("attachments/", StorageUtils.StorageType.PUBLIC)
							+ src.getName());
					if (src.exists()) {
						if (!dest.exists()) {
							try {
								StorageUtils.copyFile(src, dest);
								result = true;
							} catch (IOException ex) {
								Log.e("StorageUtils", "copyFileIfNotExists failed", ex);
							}
						} else {
							result = true;
						}
					}
					if (result) {
						Toast.makeText(this, getString(R.string.viewer_save_confirmation), Toast.LENGTH_LONG).show();
						// On success, a factory copy of the event for its type and subtype is
						// passed to StorageUtils.scanMediaFile.
						IEventFactory factory = EventFactories.getFactory(eventData.getType(), eventData.subType);
						if (factory != null) {
							EventData newEventData = factory.copyEvent(eventData);
							StorageUtils.scanMediaFile(this, newEventData);
						}
					}
				}
				break;
			}

			case R.id.viewer_menu_assign: {
				Intent intent = ContactsFragmentActivity.createIntent(this,
						ContactPickMode.PICK_CONTACT,
						ContactsFilter.BUDDY);
				// Starts the background-assign flow, which returns to onActivityResult with
				// request 4.
				startActivityForResult(intent, 4);
				break;
			}

			case R.id.viewer_menu_forward: {
				ArrayList<EventData> list = new ArrayList<>();
				list.add(this.adapter.getEventData(viewPager.getCurrentItem()));

				startActivity(ForwardMessagesActivity.createIntent(this, list));
				break;
			}

			case R.id.viewer_menu_set_as_avatar: {
				EventData eventData = this.adapter.getEventData(viewPager.getCurrentItem());

				String uri = "file://" + this.getImagePath(eventData);
				Intent intent = new Intent(this, MyProfileActivity.class);
				intent.setAction("action_set_avatar");
				startActivity(intent.putExtra("extra_avatar_uri", uri));
				break;
			}

			case R.id.viewer_menu_share: {
				final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				File imageFileToShare = null;
				EventData eventData = this.adapter.getEventData(viewPager.getCurrentItem());
				if (eventData.subType == 2) {
					imageFileToShare = new File(this.getImagePath(eventData));
					mimeType = "image/*";
				}
				if (eventData.subType == 3) {
					imageFileToShare = new File(this.getImagePath(eventData));
					mimeType = "video/mp4";
				}
				Uri attachmentUri = FileProvider.getUriForFile(this,
						"com.cloudphone.xwebphone.provider", imageFileToShare);
				shareIntent.setType(mimeType);
				shareIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
				if (attachmentUri == null) {
					Toast.makeText(this, getString(R.string.share_document_failed),
							Toast.LENGTH_SHORT).show();
				} else {
					startActivity(Intent.createChooser(shareIntent, getString(
							R.string.messages_share_app_chooser_title)));
				}
				break;
			}

			case android.R.id.home:
				finish();
				break;
		}
		// The menu is rebuilt after every action so icons and groups reflect any saved change.
		invalidateOptionsMenu();
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onProgressChanged(Progress progress) {
		// Only progress for the visible event is handled, and only for media kinds 2 and 3.
		if (this.currentEvent != null && this.currentEvent.eventId == progress.eventId) {
			boolean update = false;
			if (progress.mediaKind == 2
					|| progress.mediaKind == 3) {
				Progress current = this.adapter.progressMap.get(progress.eventId);
				// For full-size transfers, the first report is stored. Later UPDATE reports are
				// stored only once at least 100 KB more is done, e.g. with 250 stored, 340 is
				// ignored and 360 is stored. Other states replace the entry unless it already
				// reached SUCCESSFUL. For other size types, only UNKNOWN followed by SUCCESSFUL
				// triggers a redraw, without storing anything.
				if (progress.sizeType.equals(Progress.AttachmentSizeType.FULL)) {
					if (current == null) {
						this.adapter.progressMap.put(progress.eventId, progress);
						update = true;
					} else if (progress.state.equals(Progress.State.UPDATE)) {
						int step = 100;
						if ((progress.getDoneKb() - current.getDoneKb()) >= step) {
							this.adapter.progressMap.put(progress.eventId, progress);
							update = true;
						}
					} else if (!current.state.equals(Progress.State.SUCCESSFUL)) {
						this.adapter.progressMap.put(progress.eventId, progress);
						update = true;
					}
				} else if (current != null && current.state.equals(Progress.State.UNKNOWN)
						&& progress.state.equals(Progress.State.SUCCESSFUL)) {
					update = true;
				}
			}

			// This throttling limits how often notifyDataSetChanged rebinds the pages.
			if (update) {
				this.adapter.notifyDataSetChanged();
			}
		}
	}

}
