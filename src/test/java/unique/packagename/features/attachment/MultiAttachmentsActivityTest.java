/*
 * Exercises the screen that reviews picked photos before sending, together with the uploader and
 * downloader it uses, against the LocalProvider rule. send() opens the screen with the intent a
 * chat builds, then captions, sends and requires an OK result. The tests then follow the messages
 * into the chat database through Chats queries and into the provider's history for the recipient.
 * Other tests cover a download into a missing folder, video capture with no app to handle it,
 * delete and rotate on an emptied list, and the upload of a file that no longer exists.
 */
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
import app.attachment.AttachmentSourceListener;
import app.attachment.upload.AttachmentUploader;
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
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.MessageEventData;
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

  private File picked(String name, int width) throws Exception {
    File photo = new File(app.getCacheDir(), name);
    // Only the width varies, so photos of different widths have different bytes, and the byte
    // comparison can tell them apart.
    ImageIO.write(new BufferedImage(width, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
    return photo;
  }

  /** Opens the review screen as the chat does with the picker's result, captions the first photo and sends them. */
  private void send(FragmentActivity chat, SipUri to, int type, EventData replyTo, String caption, File... photos) {
    ArrayList<Uri> uris = new ArrayList<>();
    for (File photo : photos) uris.add(Uri.fromFile(photo));
    MultiAttachmentsActivity activity = Robolectric.buildActivity(MultiAttachmentsActivity.class,
        MultiAttachmentsActivity.createIntent(chat, uris, to, type, replyTo, null)).setup().get();
    // Idling lets the screen finish loading the picked photos before the caption is set and send
    // is pressed.
    shadowOf(Looper.getMainLooper()).idle();
    ((TextView) activity.findViewById(R.id.caption)).setText(caption);
    activity.findViewById(R.id.send).performClick();
    // The screen returns RESULT_OK and closes, but uploading and sending continue afterwards.
    // Callers therefore wait on the database or the provider.
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void twoPhotosAreUploadedSentToBobAndCanBeFetchedBack() throws Exception {
    Chats.signInAndRegister(provider);
    EventSyncManager.start(app);
    SipUri bob = new SipUri("bob", false);
    File photo = picked("IMG_0001.jpg", 64);
    send(Robolectric.buildActivity(MessagesFragmentActivity.class,
        MessagesFragmentActivity.createIntent(app, bob, null)).setup().get(), bob, 3, null, "beach", photo, picked("IMG_0002.jpg", 32));

    // both sent: uploaded (the attachment id in data1) and answered by the SIP engine (state 1)
    Chats.waitUntil(() -> Chats.count("subtype=2 AND number=? AND length(data1)>3 AND state=1", "bob") == 2);
    // the attachment id sent to bob fetches the same photo from the provider
    File fetched = new File(app.getCacheDir(), "fetched.jpg");
    // The caption is stored in data5 of its own row, so this query takes the first photo's
    // attachment id from data1.
    String id = Chats.row("subtype=2 AND data5=?", "beach", "data1")[0];
    // A completed download reports HTTP 200.
    assertEquals(200, (int) new AttachmentDownloader(app, AttachmentDownloader.Type.ORIG, fetched.getPath(), id, null).executeSync().code);
    // Byte equality shows that the provider returns the uploaded file unchanged. It also shows
    // that the captioned row belongs to the 64-pixel photo.
    assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(fetched.toPath()));
  }

  @Test
  public void fetchIntoAMissingFolderIsReportedFailed() throws Exception {
    Chats.signIn(provider);
    File photo = picked("IMG_0003.jpg", 64);
    // Uploads without SIP registration, since only the provider account is needed to get an id.
    String id = AttachmentUploader.upload(photo.getPath(), "bob", "image/jpeg", null, null, app).response;

    File fetched = new File(app.getCacheDir(), "missing/fetched.jpg");
    // The target's folder is never created, and the downloader then reports -1 instead of an HTTP
    // code.
    assertEquals(-1, (int) new AttachmentDownloader(app, AttachmentDownloader.Type.ORIG, fetched.getPath(), id, null).executeSync().code);
  }

  @Test
  public void photoForAGroupIsUploadedAndPostedToItsMembers() throws Exception {
    // Returns the group's id. The member whose provider history is read below receives the group's
    // posts.
    String gid = Groups.signInWithGroup(provider);
    EventData replyTo = new MessageEventData();
    // The photo is sent as a reply to the message with conference id c42.
    replyTo.confId = "c42";
    send(Robolectric.buildActivity(GroupChatActivity.class, GroupChatActivity.createIntent(app, gid)).setup().get(),
        new GcUri(gid), 4, replyTo, "team", picked("IMG_0001.jpg", 64));

    // Waits on the member's history as text until the photo's caption appears in it.
    Chats.waitUntil(() -> provider.server.history("bob").toString().contains("caption:'team'"));
    String id = Chats.row("subtype=2 AND data5=?", "team", "data1")[0];
    // The RID in the posted message matches the attachment id stored locally for the captioned
    // photo.
    assertTrue(provider.server.history("bob").toString().contains("RID:'" + id + "'"));
    // the photo answers the message it replies to
    assertTrue(provider.server.history("bob").toString().contains("{\"REPLY_TO\":{\"id\":\"c42\"}}"));
  }

  /** Opens the review screen on one picked photo for bob, without sending it. */
  private MultiAttachmentsActivity reviewOnePhotoForBob() throws Exception {
    ArrayList<Uri> uris = new ArrayList<>();
    uris.add(Uri.fromFile(picked("IMG_0001.jpg", 64)));
    // The host FragmentActivity is constructed but never set up, because it serves only to build
    // the intent.
    return Robolectric.buildActivity(MultiAttachmentsActivity.class,
        MultiAttachmentsActivity.createIntent(Robolectric.buildActivity(FragmentActivity.class).get(), uris,
            new SipUri("bob", false), 3, null, null)).setup().get();
  }

  @Test
  public void videoCaptureWithoutACameraAppKeepsTheScreenAndUsesTheAttachmentsFolder() throws Exception {
    MultiAttachmentsActivity activity = reviewOnePhotoForBob();
    // no app on the phone can record a video
    shadowOf(app).checkActivities(true);
    // Chooses source 1 with a null dialog. The screen must keep running when no app takes the
    // capture intent, and must still have set the target's URI.
    new AttachmentSourceListener(activity).onClick(null, 1);
    // The capture target is a VID_ file under the files area's attachments folder.
    assertTrue(activity.videoAttachmentUri.getPath().startsWith("/files/attachments/VID_"));
  }

  @Test
  public void deletingWhenNoPhotoIsLeftKeepsTheScreen() throws Exception {
    MultiAttachmentsActivity activity = reviewOnePhotoForBob();
    // The first delete removes the only photo and leaves the list empty.
    shadowOf(activity).clickMenuItem(R.id.image_delete);
    assertTrue(activity.attachments.isEmpty());
    // Delete and rotate on the empty list must return without throwing, and the test passes when
    // they do.
    shadowOf(activity).clickMenuItem(R.id.image_delete);
    shadowOf(activity).clickMenuItem(R.id.image_rotate);
  }

  @Test
  public void aPhotoGoneBeforeItsUploadFailsTheUploadInsteadOfCrashing() throws Exception {
    Chats.signInAndRegister(provider);
    File gone = picked("IMG_0003.jpg", 64);
    gone.delete();
    AttachmentUploader.UploadResult result = AttachmentUploader.upload(gone.getPath(), "bob", "image/jpeg", null, null, app);
    // A missing file gives the response 500 rather than an exception.
    assertEquals("500", result.response);
  }
}
