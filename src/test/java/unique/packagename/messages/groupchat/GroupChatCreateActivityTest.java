/*
 * Drives group creation from picking contacts to the opened group chat. After sign-in and the
 * event sync start, the create screen gets bob as a picked contact, a subject through its dialog
 * and a photo file through onPhotoPicked. The create button then sends the group to the provider.
 * The test waits for the screen to finish, checks that it starts GroupChatActivity, and reads the
 * local group row, bob's first history entry and a later photo row, all tied to the number 1001.
 */
package unique.packagename.messages.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import events.service.EventSyncManager;
import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import provider.LocalProvider;
import unique.packagename.messages.Chats;
import unique.packagename.messages.GroupChatActivity;

/** F3: creating a group chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatCreateActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void pickedContactsSubjectAndPhotoCreateTheGroupAtTheProviderAndOpenIt() throws Exception {
    Chats.signInAndRegister(provider);
    EventSyncManager.start(RuntimeEnvironment.getApplication()); // as Main does on start
    GroupChatCreateActivity activity = Robolectric.buildActivity(GroupChatCreateActivity.class).setup().get();
    Contact bob = new Contact();
    bob.name = "Bob";
    bob.phones.add(new Phone("48500100300", "bob", 2, "bob", false));
    ArrayList<Contact> picked = new ArrayList<>();
    picked.add(bob);
    // The contact picker is not opened; its result is handed to onContactsPicked directly as a
    // list holding only bob.
    activity.onContactsPicked(picked);
    // The group fragment's view exists only after the pick, so the subject button is clicked after
    // this wait.
    Chats.waitUntil(() -> activity.groupChatFragment.getView() != null);

    activity.findViewById(R.id.gc_subject_edit).performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.gc_subject_edit)).setText("Trip");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the main looper's pending tasks so the subject set by the positive button is applied
    // before the photo step.
    shadowOf(Looper.getMainLooper()).idle();
    File photo = new File(activity.getCacheDir(), "picked.jpg");
    // An 8 by 8 black JPEG written to the cache directory gives onPhotoPicked a real image file.
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
    activity.onPhotoPicked(photo.getPath());
    activity.findViewById(R.id.gc_action_btn_create_group).performClick();

    // the provider's group id replaces the temporary one, and the new group opens
    Chats.waitUntil(activity::isFinishing);
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertNotNull(next);
    assertEquals(GroupChatActivity.class.getName(), next.getComponent().getClassName());
    // Columns asked are number, conf_id and state, so row[0] is the number and row[2] the state;
    // row[1] is not checked.
    String[] row = Chats.row("subtype=100 AND data2=?", "Trip", "number", "conf_id", "state");
    assertEquals("1001", row[0]);
    assertEquals("3", row[2]);
    // bob's first history entry carries the same gid, so the members receive the number the
    // provider gave.
    assertEquals("1001", provider.server.history("bob").get(0).get("gid"));
    // the photo chosen before the group had its number follows it to the provider
    Chats.waitUntil(() -> Chats.row("subtype=104 AND state=3 AND number=?", "1001", "_id") != null);
  }
}
