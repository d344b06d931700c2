/*
 * Fills one chat with a photo, a PDF file, a link and a plain text message, each saved through
 * store(). It then opens the gallery for that contact as a free chat. The test waits until the
 * media tab and each of the two other tabs hold exactly one item, which means the plain message
 * lands in none of them. It then taps the photo and checks that the viewer starts with that event.
 */
package unique.packagename.features.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import androidx.viewpager.widget.ViewPager;
import app.core2.gallery.GalleryMediaFragment;
import app.threads.list.EventThreadsFragment;
import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.FileEventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.LinkEventData;
import unique.packagename.events.data.MessageEventData;
import unique.packagename.features.attachment.AttachmentViewerActivity;
import unique.packagename.messages.Chats;
import unique.packagename.util.StorageUtils;
import unique.packagename.widget.PolicyOptionsChatFragment;

/** G3: a chat's media, documents and links, each in its tab. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  private void store(EventData ev) {
    ev.type = 3;
    ev.save(app, true);
  }

  @Test
  public void chatsMediaDocsAndLinksFillTheirTabsAndMediaOpensTheViewer() {
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    SipFormattedUri bob = new SipUri("bob", false).getFormattedUri();
    ImageAttachmentEventData photo = new ImageAttachmentEventData(bob, 1000L, 1, null);
    // data1 holds the attachment id the photo would be fetched by.
    photo.data.put("data1", "img1");
    store(photo);
    StorageUtils.FileInfo info = new StorageUtils.FileInfo();
    // The FileInfo is filled by hand with a PDF's URI, name, extension and MIME type.
    info.uri = Uri.parse("file:///sdcard/Download/plan.pdf");
    info.name = "plan.pdf";
    info.extension = "pdf";
    info.mimeType = "application/pdf";
    store(new FileEventData(bob, 2000L, 1, info));
    // A LinkEventData carries the full message text, including its URL.
    store(new LinkEventData(bob, 3000L, 1, "look at https://example.org/map"));
    // This message has no attachment, so it must stay out of all three tabs.
    store(new MessageEventData(bob, 4000L, 1, "no attachment here"));

    GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class)
        .putExtra("contactnumber", bob.getNumber()).putExtra("chattype", PolicyOptionsChatFragment.ChatType.FREE_CHAT)).setup().get();
    // The three tabs are reached through the pager adapter's fragments list, in positions 0 to 2.
    GalleryActivity.GalleryPagerAdapter tabs = (GalleryActivity.GalleryPagerAdapter) ((ViewPager) gallery.findViewById(R.id.viewpager)).getAdapter();
    GalleryMediaFragment media = (GalleryMediaFragment) tabs.fragments.get(0);
    // Each tab loads separately, so all three counts are awaited in one condition.
    Chats.waitUntil(() -> media.adapter.getCount() == 1
        && ((EventThreadsFragment) tabs.fragments.get(1)).adapter.getCount() == 1
        && ((EventThreadsFragment) tabs.fragments.get(2)).adapter.getCount() == 1);

    GridView grid = (GridView) media.getView();
    // The clicked view comes from a fresh getView call, not from the grid's children.
    grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    Intent viewer = shadowOf(gallery).getNextStartedActivity();
    assertEquals(AttachmentViewerActivity.class.getName(), viewer.getComponent().getClassName());
    // The viewer receives the whole event as a parcelable under extra_data, and its eventId ties
    // it to the stored photo.
    assertEquals(photo.eventId, ((EventData) viewer.getParcelableExtra("extra_data")).eventId);
  }
}
