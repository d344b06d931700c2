/*
 * Robolectric tests for the per-chat options fragment shown on a contact's info screen. Each test
 * starts from bobsScreen, which signs in, adds a contact, sends that contact one message and acts
 * on it in the chat, then opens ContactInfoActivity for the contact's id. options() then looks up
 * the fragment in that activity's fragment manager. The tests click the fragment's views and idle
 * the main looper so that posted work and dialog transactions run. They read the outcome back
 * through buildPolicy() and the state of the fragment's views.
 */
package unique.packagename.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.selection.WallpaperChooserDialog;
import com.cloudphone.xwebphone.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import provider.SystemContacts;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.features.starredmessages.StarredMessagesActivity;
import unique.packagename.features.wallpaper.WallpaperGalleryActivity;
import unique.packagename.messages.Chats;
import unique.packagename.messages.MessagesFragmentActivity;
import com.jalvatra.sip.SipUri;

/** F7: a chat's options on the contact's screen: starred count, mute, keeping media, wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class PolicyOptionsChatFragmentTest {
  /**
   * The rule supplies a fresh LocalProvider for each test, and the sign-in in bobsScreen registers
   * against it.
   */
  @Rule public LocalProvider provider = new LocalProvider();

  /**
   * Callers get the info screen only after the message has been sent and acted on, so the starred
   * count and the chat already exist when a test starts.
   */
  private ContactInfoActivity bobsScreen() {
    SystemContacts book = SystemContacts.install();
    Chats.signInAndRegister(provider);
    // The id returned here is the one passed to ContactInfoActivity below, so the screen shows
    // this contact.
    long bob = book.addContact("Bob", false, "+48 500 100 300");
    // The contact is synced before the chat is opened for the same number, so both screens look at
    // an existing entry.
    SystemContacts.sync();
    // a message to Bob's number, starred in the chat
    MessagesFragmentActivity chat = Chats.open(MessagesFragmentActivity.class, MessagesFragmentActivity.createIntent(
        RuntimeEnvironment.getApplication(), new SipUri("+48 500 100 300", false), null));
    ((EditText) chat.findViewById(R.id.edt_message_content)).setText("keep this");
    chat.findViewById(R.id.btn_message_send).performClick();
    ListView messages = chat.findViewById(android.R.id.list);
    // The test waits for two rows because sending is not synchronous, and Chats.act below
    // addresses row index 1.
    Chats.waitUntil(() -> messages.getAdapter().getCount() == 2);
    // This is the step that marks the message; the first test later expects a starred count of "1"
    // from it.
    Chats.act(messages, 1, 16);
    return Chats.open(ContactInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class)
        .putExtra("EXTRA_CONTACT_ID", bob));
  }

  private static PolicyOptionsChatFragment options(ContactInfoActivity info) {
    return (PolicyOptionsChatFragment) info.getSupportFragmentManager().findFragmentById(R.id.content_policy_fragment);
  }

  @Test
  public void showsStarredCountAndMutesAndKeepsMedia() {
    ContactInfoActivity info = bobsScreen();
    PolicyOptionsChatFragment options = options(info);
    // Polls instead of asserting at once, since the count text may be filled in after the screen
    // opens.
    Chats.waitUntil(() -> "1".equals(options.starredMessagesCount.getText().toString()));
    options.starredMessagesButton.performClick();
    Intent starred = shadowOf(info).getNextStartedActivity();
    assertEquals(StarredMessagesActivity.class.getName(), starred.getComponent().getClassName());
    // The number reaches the starred list with its spaces removed: "+48 500 100 300" becomes
    // "+48500100300".
    assertEquals("+48500100300", starred.getStringExtra("number"));

    options.muteSwitch.performClick();
    // Idling lets the dialog fragment's transaction commit; before that, findFragmentByTag would
    // return null.
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment mute = (DialogFragment) options.getChildFragmentManager().findFragmentByTag("MUTE_DIALOG_TAG");
    AlertDialog dialog = (AlertDialog) mute.getDialog();
    ListView periods = dialog.findViewById(R.id.list_view);
    // The second period in the list is chosen, and only the positive button then applies it.
    shadowOf(periods).performItemClick(1);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(options.buildPolicy().isMuted());
    // Once the chat is muted, the date label under the switch must be shown.
    assertEquals(View.VISIBLE, options.muteDateText.getVisibility());

    options.saveIncomingMediaSwitch.performClick();
    // A single click must turn saving on, which means the policy starts with saveIncomingMedia
    // false.
    assertTrue(options.buildPolicy().saveIncomingMedia);
  }

  @Test
  public void wallpaperPickedFromTheGalleryIsKeptForTheChat() {
    ContactInfoActivity info = bobsScreen();
    PolicyOptionsChatFragment options = options(info);
    // The permission is granted first, so the chooser can open without a permission prompt in
    // between.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    options.backgroundImageButton.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    WallpaperChooserDialog chooser = (WallpaperChooserDialog) info.getSupportFragmentManager()
        .findFragmentByTag("WallpaperChooserBottomDialog");
    chooser.getDialog().findViewById(R.id.wallpaper_galery).performClick();
    // The gallery is started for a result, and this same intent is given to receiveResult below so
    // the request matches.
    Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
    assertEquals(WallpaperGalleryActivity.class.getName(), gallery.getComponent().getClassName());

    // the gallery shows the bundled wallpapers; a tap on one hands it back
    WallpaperGalleryActivity wallpapers = Chats.open(WallpaperGalleryActivity.class, gallery);
    RecyclerView grid = wallpapers.findViewById(R.id.gallery_recycler);
    // Three wallpapers come bundled in the gallery, and position 0 is tapped.
    assertEquals(3, grid.getAdapter().getItemCount());
    grid.findViewHolderForAdapterPosition(0).itemView.performClick();
    Intent result = shadowOf(wallpapers).getResultIntent();
    // Robolectric does not pass results between activities by itself, so the gallery's result
    // intent is delivered to the info screen by hand.
    shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, result);
    shadowOf(Looper.getMainLooper()).idle();
    Uri picked = result.getParcelableExtra("key_result_uri");
    // The policy keeps the picked wallpaper as the string form of the returned Uri.
    assertEquals(picked.toString(), options.buildPolicy().backgroundImage);

    // the chat with Bob shows it as its background
    MessagesFragmentActivity chat = Chats.open(MessagesFragmentActivity.class, MessagesFragmentActivity.createIntent(
        RuntimeEnvironment.getApplication(), new SipUri("+48 500 100 300", false), null));
    // A chat opened afterwards for the same number must show the stored image as a decoded bitmap
    // background.
    assertTrue(chat.findViewById(R.id.messages_layout).getBackground() instanceof BitmapDrawable);
  }

  @Test
  public void muteDialogLeftWithBackLeavesTheChatUnmuted() {
    ContactInfoActivity info = bobsScreen();
    PolicyOptionsChatFragment options = options(info);
    options.muteSwitch.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment mute = (DialogFragment) options.getChildFragmentManager().findFragmentByTag("MUTE_DIALOG_TAG");
    // Cancelling stands for leaving the dialog with back or an outside tap, without choosing a
    // period.
    mute.getDialog().cancel();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(options.buildPolicy().isMuted());
    // The switch was clicked above, so it must be turned off again when the dialog is cancelled.
    assertFalse(options.muteSwitch.isChecked());
  }
}
