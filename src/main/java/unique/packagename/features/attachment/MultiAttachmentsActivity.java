/*
 * Lets the user review picked media before sending. Each incoming URI becomes a
 * MultiAttachmentModel with a private copy, and one shared list of them feeds both a 4-column
 * thumbnail grid and a ViewPager. Menu actions crop, delete or rotate the attachment at the
 * pager's current position, and results from other activities with request codes 2, 4 and 5 append
 * new attachments. Whenever the list changes it is reassigned to both adapters and they are
 * notified. The list and two pending URIs go into the saved instance state, and onCreate restores
 * them instead of copying the intent's URIs again.
 */
package unique.packagename.features.attachment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cloudphone.xwebphone.R;
import com.isseiaoki.simplecropview.CropImageView;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import app.base.BaseActivity;
import app.contacts.ui.ContactSelectionMarker;
import app.contacts.ui.ContactsDao;
import app.attachment.ActivityHolder;
import app.attachment.AttachmentPageChangeListener;
import app.attachment.AttachmentPagerAdapter;
import app.attachment.AttachmentThumbAdapter;
import app.attachment.CaptionTextWatcher;
import app.attachment.CropDisableClickListener;
import app.attachment.CropSaveClickListener;
import app.attachment.DiscardClickListener;
import app.attachment.SendClickListener;
import app.groupchat.info.GroupChatThreadStore;
import androidx.fragment.app.FragmentActivity;
import app.device.CommonUtils;

import unique.packagename.events.data.EventData;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.util.imageloader.AppImageLoader;

public class MultiAttachmentsActivity extends BaseActivity {

    public static final int defaultType;

    /**
     * These two URIs are saved in onSaveInstanceState and restored in onCreate, so the result
     * handler for request codes 2 and 5 still finds the URI it must copy after the activity is
     * recreated.
     */
    public Uri attachmentUri;
    public Uri videoAttachmentUri;
    public RelativeLayout cropBar;
    public AttachmentThumbAdapter adapter;
    public AttachmentPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public SipUri sipUri;
    public int type;
    /**
     * This one list is shared with both adapters. Every change reassigns it to them and notifies
     * them, so the grid and the pager stay in step.
     */
    public ArrayList<MultiAttachmentModel> attachments = new ArrayList<>();
    public Contact contact;
    public TextView captionView;
    public EventData replayMessage;

    static {
        defaultType = 0;
    }

    public interface ActivityHost {
    }

    /**
     * The extra keys must match those read in onCreate; the loop only logs each URI.
     */
    public static Intent createIntent(FragmentActivity host, ArrayList<Uri> uriList, SipUri sipUri, int type, EventData replayMessage, Contact contact) {
        Intent intent = new Intent(host, MultiAttachmentsActivity.class);
        Iterator iterator = uriList.iterator();
        while (iterator.hasNext()) {
            Uri attachUri = (Uri) iterator.next();
            Log.e("TESTY", "uri to " + attachUri);
        }
        intent.putParcelableArrayListExtra("EXTRA_LIST_ATTACHMENT_URIS", uriList);
        intent.putExtra("EXTRA_SIP_URI", sipUri);
        intent.putExtra("type", type);
        intent.putExtra("replay_message", replayMessage);
        intent.putExtra("contact", contact);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent inttt) {

        // -1 is Activity.RESULT_OK; cancelled or failed results leave the list untouched.
        if (resultCode == -1) {
            switch (requestCode) {
                case 2:
                    attachments.add(new MultiAttachmentModel(this, attachmentUri));
                    break;
                // Request code 4 returns several URIs under "multi_uris". A missing intent or list
                // adds nothing, though the adapters are still refreshed below.
                case 4:
                    if (inttt != null) {
                        ArrayList<Uri> pickedUris = inttt.getParcelableArrayListExtra("multi_uris");
                        if (pickedUris != null) {
                            for (Uri attachUri : pickedUris) {
                                attachments.add(new MultiAttachmentModel(this, attachUri));
                            }
                        }
                    }
                    break;
                case 5:
                    attachments.add(new MultiAttachmentModel(this, videoAttachmentUri));
                    break;
            }

            adapter.attachments = attachments;
            adapter.notifyDataSetChanged();
            pagerAdapter.attachments = attachments;
            pagerAdapter.notifyDataSetChanged();
            // ViewPager clamps an index past the end to the last page, so this shows the newest
            // attachment: with 3 items, index 3 lands on page 2.
            viewPager.setCurrentItem(attachments.size());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("MultiAttachmentActivity", "onCreate");
        setContentView(R.layout.multi_image_capture);

        contact = (Contact) getIntent().getParcelableExtra("contact");
        captionView = (TextView) findViewById(R.id.caption);
        replayMessage = (EventData) getIntent().getParcelableExtra("replay_message");
        type = getIntent().getIntExtra("type", 0);
        sipUri = (SipUri) getIntent().getParcelableExtra("EXTRA_SIP_URI");
        // Only a first start copies the intent's URIs, skipping nulls. On recreation the parceled
        // models are restored, so no file is copied twice.
        if (savedInstanceState == null) {
            Iterator iterator = getIntent().getParcelableArrayListExtra("EXTRA_LIST_ATTACHMENT_URIS").iterator();
            while (iterator.hasNext()) {
                Uri attachUri = (Uri) iterator.next();
                if (attachUri != null) {
                    attachments.add(new MultiAttachmentModel(this, attachUri));
                }
            }
        } else {
            attachments = savedInstanceState.getParcelableArrayList("SAVE_INSTANCE_LIST_ATTACHMENT_URIS");
            attachmentUri = savedInstanceState.getParcelable("SAVE_INSTANCE_ATTACHMENT_URI");
            videoAttachmentUri = savedInstanceState.getParcelable("SAVE_INSTANCE_VIDEO_ATTACHMENT_URI");
        }

        // Type 3 uses the matched contact's name, else the SIP display name, or the user part if
        // that name is empty. Type 4 uses the group thread's number, and other types keep an empty
        // subtitle.
        String title = "";
        if (3 == type) {
            ContactsDao contactsDao = CommonUtils.contactLookup;
            SipFormattedUri formattedUri = sipUri.getFormattedUri();
            Contact matched = contactsDao.getContactByUri(formattedUri);
            if (matched != null) {
                title = matched.name;
            } else if (TextUtils.isEmpty(sipUri.displayName)) {
                title = sipUri.getUser();
            } else {
                title = sipUri.displayName;
            }
        } else if (4 == type) {
            title = GroupChatThreadStore.getInstance().loadThreadByNumber(this, sipUri.getUser()).number;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(title);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        if (recyclerView != null) {
            // The card width and the grid layout both assume 4 columns and must change together.
            float columnWidth = MyFirebaseMessagingService.MessagingUtils.calculateCardWidth(this, 4);
            adapter = new AttachmentThumbAdapter(attachments, columnWidth, new ActivityHolder(this));

            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new GridSpacingDecoration(this));
        }

        Button sendBtn = (Button) findViewById(R.id.send);
        Button cancelBtn = (Button) findViewById(R.id.cancel);
        if (sendBtn != null) {
            sendBtn.setOnClickListener(new SendClickListener(this));
        }
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new DiscardClickListener(this));
        }

        captionView.addTextChangedListener(new CaptionTextWatcher(this));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new AttachmentPagerAdapter(this, attachments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new AttachmentPageChangeListener(this));

        cropBar = (RelativeLayout) findViewById(R.id.crop_bar);
        Button cropCancel = (Button) findViewById(R.id.crop_cancel);
        Button cropSave = (Button) findViewById(R.id.save);
        if (cropCancel != null) {
            cropCancel.setOnClickListener(new CropDisableClickListener(this));
        }
        if (cropSave != null) {
            cropSave.setOnClickListener(new CropSaveClickListener(this));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_capture, menu);
        // Crop and rotate are hidden while the current page is a video (type 3).
        if (attachments.get(viewPager.getCurrentItem()).mediaType == 3) {
            menu.findItem(R.id.image_crop).setVisible(false);
            menu.findItem(R.id.image_rotate).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.image_crop) {
            // The page is found by the tag "PagerAdapterItem" plus its position. If that page has
            // no view yet, nothing is enabled, but the item still counts as handled.
            View view = viewPager.findViewWithTag("PagerAdapterItem" + viewPager.getCurrentItem());
            if (view != null) {
                ((CropImageView) view.findViewById(R.id.image)).setCropEnabled(true);
                //set ui visible
                cropBar.setVisibility(View.VISIBLE);
            }
            return true;
        } else if (itemId == R.id.image_delete) {
            // Deleting with no attachments does nothing.
            if (attachments.isEmpty()) {
                return true;
            }
            // The copied file is deleted from storage; a video also loses its thumbnail file,
            // while an image's thumbnail path is left alone. Each step reads the current position
            // before the removal shifts the list.
            new File(attachments.get(viewPager.getCurrentItem()).fileUri.getPath()).delete();
            if (attachments.get(viewPager.getCurrentItem()).mediaType == 3) {
                new File(attachments.get(viewPager.getCurrentItem()).thumbUri.getPath()).delete();
            }
            attachments.remove(viewPager.getCurrentItem());
            adapter.attachments = attachments;
            adapter.notifyDataSetChanged();
            pagerAdapter.attachments = attachments;
            pagerAdapter.notifyDataSetChanged();
            return true;
        } else if (itemId == R.id.image_rotate) {
            if (attachments.isEmpty()) {
                return true;
            }
            // Each press steps the EXIF Orientation tag by 90 degrees clockwise: none or 1 goes to
            // 6, 6 to 3, 3 to 8, and 8 back to 1. Example: a photo with no tag goes to 6 on the
            // first press and returns to 1 after the fourth. Mirrored values such as 2 or 5 are
            // left as they are.
            try {
                int orient;
                ExifInterface exif = new ExifInterface(attachments.get(viewPager.getCurrentItem()).fileUri.getPath());
                String orientation = exif.getAttribute("Orientation");
                // a missing tag is treated as undefined orientation
                switch (orientation == null ? 0 : Integer.parseInt(orientation)) {
                    case 0:
                        orient = 6;
                        exif.setAttribute("Orientation", String.valueOf(orient));
                        break;
                    case 1:
                        orient = 6;
                        exif.setAttribute("Orientation", String.valueOf(orient));
                        break;
                    case 3:
                        orient = 8;
                        exif.setAttribute("Orientation", String.valueOf(orient));
                        break;
                    case 6:
                        orient = 3;
                        exif.setAttribute("Orientation", String.valueOf(orient));
                        break;
                    case 8:
                        orient = 1;
                        exif.setAttribute("Orientation", String.valueOf(orient));
                        break;
                }

                // This writes the tag into the copied file. The cached bitmap is then dropped, so
                // the image loader reads the file again and shows the new orientation.
                exif.saveAttributes();
                View view = viewPager.findViewWithTag("PagerAdapterItem" + viewPager.getCurrentItem());
                if (view != null) {
                    String path = pagerAdapter.attachments.get(viewPager.getCurrentItem()).fileUri.getPath();
                    AppImageLoader.getInstance().removeCachedPhoto(path);
                    AppImageLoader.getInstance().displayImage(path,
                            (CropImageView) view.findViewById(R.id.image));
                }
            } catch (IOException e) {
                Log.e("MultiAttachmentActivity", "error with rotate image", e);
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The keys must match those read in onCreate. The models are Parcelable, so their copied-file
     * paths survive without a second copy.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("SAVE_INSTANCE_LIST_ATTACHMENT_URIS", attachments);
        outState.putParcelable("SAVE_INSTANCE_ATTACHMENT_URI", attachmentUri);
        outState.putParcelable("SAVE_INSTANCE_VIDEO_ATTACHMENT_URI", videoAttachmentUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * Gives every grid cell the same insets: recycler_margin on the left and right, and a top and
     * bottom offset that centres the card within the recycler height.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        public int margin;
        public int offset;

        public GridSpacingDecoration(Context ctx) {
            margin = ctx.getResources().getDimensionPixelSize(R.dimen.recycler_margin);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Example: a height of 100 dp and a card width of 80 give 10. With density 2 the offset
            // is round(2 × 10) = 20 px.
            float verticalSpace = ((ctx.getResources().getDimension(R.dimen.recycler_height) / metrics.density) - MyFirebaseMessagingService.MessagingUtils.calculateCardWidth(MultiAttachmentsActivity.this, 4)) / 2.0f;
            // half of the free vertical space, converted from dp to pixels
            offset = (int) ((Math.round(metrics.density * verticalSpace)));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets the same rect, so two neighbours end up 2 × margin apart.
            outRect.set(margin, offset, margin, offset);
        }
    }

    /**
     * Title text for this screen, taken from the share string resource.
     */
    @Override
    public String getTitleText() {
        return getResources().getString(R.string.vippie_share);
    }
}
