/*
 * Seeds a chat with one sent photo whose file is on disk and one received photo whose original
 * exists only at the provider. It then opens the viewer on the received photo. The test waits for
 * the viewer to download that original, deletes it from the menu, and checks that both the file
 * and the count in the status line follow. jpeg() writes the files, photo() stores the chat
 * events, and Chats.waitUntil covers the background fetch.
 */
package unique.packagename.features.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import app.attachment.upload.AttachmentUploader;
import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.SipUri;
import events.service.EventSyncManager;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import provider.LocalProvider;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.messages.Chats;

/** G1 and G6: the chat's photo viewer, which fetches a received photo's original from /attachment. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentViewerActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  private final Application app = RuntimeEnvironment.getApplication();

  private static File jpeg(String path) throws Exception {
    File f = new File(path);
    f.getParentFile().mkdirs();
    // A 32×32 black RGB image is enough for a valid JPEG. The parent folders are made first so
    // event paths under new folders can be written.
    ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", f);
    return f;
  }

  /** A photo of the chat with bob: direction 1 received (only its thumbnail here), 0 sent. */
  private ImageAttachmentEventData photo(int direction, String id, long time) {
    ImageAttachmentEventData ev = new ImageAttachmentEventData(new SipUri("bob", false).getFormattedUri(), time, direction, null);
    ev.type = 3;
    // data1 carries the attachment id. For the received photo it is the id the upload returned,
    // which the viewer later downloads.
    ev.data.put("data1", id);
    ev.save(app, true);
    return ev;
  }

  @Test
  public void tappedReceivedPhotoShowsItsPlaceAndFetchesTheOriginalThenDeletes() throws Exception {
    Chats.signInAndRegister(provider);
    EventSyncManager.start(app);
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    // bob's app has put the photo at the provider
    String id = AttachmentUploader.upload(jpeg(app.getCacheDir() + "/bob.jpg").getPath(), "alice", "image/jpeg", null, null, app).response;
    ImageAttachmentEventData sent = photo(0, "sent1", 1_000_000L);
    jpeg(sent.getLocalFilePath());
    // The later time makes this the newer of the two events.
    ImageAttachmentEventData received = photo(1, id, 2_000_000L);
    jpeg(received.getLocalThumbPath());

    AttachmentViewerActivity viewer = Robolectric.buildActivity(AttachmentViewerActivity.class,
        new Intent(app, AttachmentViewerActivity.class).putExtra("extra_data", received)).setup().get();
    Chats.waitUntil(() -> viewer.adapter != null);
    // Both photos of the chat are counted, and the opened one comes first.
    assertEquals("1 of 2", ((TextView) viewer.findViewById(R.id.viewer_status_text)).getText().toString());
    // Waits until the original of entry 0 has been downloaded to the path the viewer shows it
    // from.
    Chats.waitUntil(() -> new File(viewer.getImagePath(viewer.adapter.getEventData(0))).exists());
    String original = viewer.getImagePath(viewer.adapter.getEventData(0));

    viewer.onOptionsItemSelected(new RoboMenuItem(R.id.viewer_menu_delete));
    // The file must be gone as soon as the menu handler returns. Only the status text is awaited.
    assertFalse(new File(original).exists());
    Chats.waitUntil(() -> "1 of 1".equals(((TextView) viewer.findViewById(R.id.viewer_status_text)).getText().toString()));
  }
}
