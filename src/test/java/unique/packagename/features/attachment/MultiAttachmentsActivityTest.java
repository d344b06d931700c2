package unique.packagename.features.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import app.sip.SipManager2;
import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.SipUri;
import events.service.EventSyncManager;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import unique.packagename.attachement.AttachmentDownloader;
import unique.packagename.messages.Chats;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.groupchat.GcUri;
import unique.packagename.messages.groupchat.Groups;

/** G2 and G6: photos picked in a chat are captioned, uploaded to /attachment and sent. */
@RunWith(RobolectricTestRunner.class)
public class MultiAttachmentsActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  private final Application app = RuntimeEnvironment.getApplication();

  private File picked() throws Exception {
    File photo = new File(app.getCacheDir(), "IMG_0001.jpg");
    ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
    return photo;
  }

  /** Opens the review screen as the chat does with the picker's result, captions the photo and sends it. */
  private void send(FragmentActivity chat, SipUri to, int type, File photo, String caption) {
    ArrayList<Uri> uris = new ArrayList<>();
    uris.add(Uri.fromFile(photo));
    MultiAttachmentsActivity activity = Robolectric.buildActivity(MultiAttachmentsActivity.class,
        MultiAttachmentsActivity.createIntent(chat, uris, to, type, null, null)).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    ((TextView) activity.findViewById(R.id.caption)).setText(caption);
    activity.findViewById(R.id.send).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void captionedPhotoIsUploadedSentToBobAndCanBeFetchedBack() throws Exception {
    Chats.signInAndRegister(provider);
    EventSyncManager.start(app);
    SipUri bob = new SipUri("bob", false);
    File photo = picked();
    send(Robolectric.buildActivity(MessagesFragmentActivity.class,
        MessagesFragmentActivity.createIntent(app, bob, null)).setup().get(), bob, 3, photo, "beach");

    Chats.waitUntil(() -> {
      // sent: uploaded (the attachment id in data1) and answered by the SIP engine (state 1)
      String[] row = Chats.row("subtype=2 AND data5=?", "beach", "data1", "state");
      return row != null && row[0] != null && row[0].length() > 3 && "1".equals(row[1]);
    });
    // the attachment id sent to bob fetches the same photo from the provider
    File fetched = new File(app.getCacheDir(), "fetched.jpg");
    String id = Chats.row("subtype=2 AND data5=?", "beach", "data1")[0];
    assertEquals(200, (int) new AttachmentDownloader(app, AttachmentDownloader.Type.ORIG, fetched.getPath(), id, null).executeSync().code);
    assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(fetched.toPath()));
  }

  @Test
  public void photoForAGroupIsUploadedAndPostedToItsMembers() throws Exception {
    String gid = Groups.signInWithGroup(provider);
    send(Robolectric.buildActivity(GroupChatActivity.class, GroupChatActivity.createIntent(app, gid)).setup().get(),
        new GcUri(gid), 4, picked(), "team");

    Chats.waitUntil(() -> provider.server.history("bob").toString().contains("caption:'team'"));
    String id = Chats.row("subtype=2 AND data5=?", "team", "data1")[0];
    assertTrue(provider.server.history("bob").toString().contains("RID:'" + id + "'"));
  }
}
