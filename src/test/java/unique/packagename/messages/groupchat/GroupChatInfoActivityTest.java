/*
 * Tests the group info screen from the owner's side, on a group made by Groups.signInWithGroup.
 * open loads the stored thread by its number and builds the screen for it, and lastDialog idles
 * the main looper and returns the newest dialog. The first test changes the subject and the photo,
 * then waits for local rows of subtypes 103 and 104 in state 3. The second adds carol through the
 * picker's result, makes bob admin and leaves, checking rows of subtypes 105 and 108 and the
 * server histories. row and indexOf find views by the text they show.
 */
package unique.packagename.messages.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.groupchat.info.GroupChatThreadStore;
import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import java.io.File;
import java.util.ArrayList;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import provider.LocalProvider;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.messages.Chats;

/** F3: the group's info screen (subject, photo, admins, leave), as the group's owner. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatInfoActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * The thread must already be in the store; the screen is built from what loadThreadByNumber
   * returns for gid.
   */
  private GroupChatInfoActivity open(String gid) {
    return Robolectric.buildActivity(GroupChatInfoActivity.class,
        GroupChatInfoActivity.newIntent(app, GroupChatThreadStore.getInstance().loadThreadByNumber(app, gid))).setup().get();
  }

  private static AlertDialog lastDialog() {
    // Idling first lets a dialog that was posted after a click show up, so getLatestDialog returns
    // it and not an older one.
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  @Test
  public void newSubjectAndPhotoReachTheProviderAndTheMembers() throws Exception {
    String gid = Groups.signInWithGroup(provider);
    GroupChatInfoActivity activity = open(gid);

    activity.fragment.subjectView.performClick();
    AlertDialog dialog = lastDialog();
    ((EditText) dialog.findViewById(R.id.gc_subject_edit)).setText("Picnic");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The subject change counts as done once a row of subtype 103 in state 3 carries Picnic; after
    // that, both the stored thread's name and bob's history must show it.
    Chats.waitUntil(() -> Chats.row("subtype=103 AND state=3 AND data2=?", "Picnic", "_id") != null);
    assertEquals("Picnic", GroupChatThreadStore.getInstance().loadThreadByNumber(app, gid).name);
    assertTrue(provider.server.history("bob").toString().contains("Picnic"));

    File photo = new File(app.getCacheDir(), "picked.jpg");
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
    activity.onPhotoPicked(photo.getPath());
    // The photo change is seen the same way, as a row of subtype 104 in state 3 for this group
    // number.
    Chats.waitUntil(() -> Chats.row("subtype=104 AND state=3 AND number=?", gid, "_id") != null);
    // another member's app fetches the group photo the provider now holds
    assertEquals(2, AvatarManager.getInstance().downloadGroupAvatar(gid, AvatarManager.AvatarType.FULL_SIZE, "image"));
  }

  @Test
  public void ownerAddsCarolMakesBobAdminThenLeaves() {
    String gid = Groups.signInWithGroup(provider);
    GroupChatInfoActivity activity = open(gid);

    // carol is created on the server before the picker result, so the new-member message has a
    // history to land in; that history is checked for M:'NM'.
    provider.server.addUser("carol", "secret", "48500100400");
    activity.fragment.addMemberIcon.performClick();
    Contact carol = new Contact();
    carol.name = "Carol";
    carol.phones.add(new Phone("48500100400", "carol", 2, "carol", false));
    ArrayList<Contact> picked = new ArrayList<>();
    picked.add(carol);
    ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    // The add icon starts a picker for a result; the test answers that request with carol in the
    // key_multiple_contacts_picked extra instead of running the picker.
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("key_multiple_contacts_picked", picked));
    Chats.waitUntil(() -> Chats.row("subtype=105 AND state=3 AND number=?", gid, "_id") != null);
    assertNotNull(GroupChatThreadStore.getInstance().loadThreadByNumber(app, gid).getMember("carol"));
    assertTrue(provider.server.history("carol").toString().contains("M:'NM'"));

    RecyclerView members = activity.fragment.membersList;
    // The wait needs three members (alice, bob, carol) and a laid-out row for bob, because row
    // only sees children attached to the RecyclerView.
    Chats.waitUntil(() -> members.getAdapter().getItemCount() == 3 && row(members, "bob") != null);
    row(members, "bob").performClick();
    ListView options = lastDialog().getListView();
    // The option is found by its text, not its position; if the text is missing, indexOf returns
    // -1 and the click has no valid row.
    options.performItemClick(null, indexOf(options, app.getString(R.string.gc_make_admin)), 0);
    Chats.waitUntil(() -> Chats.row("subtype=108 AND state=3 AND number=?", gid, "_id") != null);
    // After the admin change, the stored member for bob must report true from isAudio.
    assertTrue(GroupChatThreadStore.getInstance().loadThreadByNumber(app, gid).getMember("bob").isAudio());

    activity.findViewById(R.id.gc_leave_btn_container).performClick();
    lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Chats.waitUntil(() -> activity.fragment.notParticipantText.getVisibility() == View.VISIBLE);
    // Leaving must be the last event bob receives, so only the final entry of his history is
    // checked for M:'LG'.
    assertTrue(String.valueOf(provider.server.history("bob").get(provider.server.history("bob").size() - 1)).contains("M:'LG'"));
  }

  /**
   * Returns the first attached row whose gc_menu_user_name text equals name, or null; rows that
   * are not current children are not found.
   */
  private static View row(RecyclerView members, String name) {
    for (int i = 0; i < members.getChildCount(); i++) {
      View row = members.getChildAt(i);
      if (name.contentEquals(((TextView) row.findViewById(R.id.gc_menu_user_name)).getText())) return row;
    }
    return null;
  }

  /**
   * Builds each option row through the adapter and compares its gc_member_option_item text,
   * returning the first match or -1.
   */
  private static int indexOf(ListView list, String text) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      if (text.contentEquals(((TextView) row.findViewById(R.id.gc_member_option_item)).getText())) return i;
    }
    return -1;
  }
}
