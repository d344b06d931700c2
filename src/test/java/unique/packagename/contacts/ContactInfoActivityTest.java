/*
 * Opens ContactInfoActivity for a phone contact who is a server user, for one who is not, and for
 * a bare number, all while signed in as ann with SystemContacts installed. For the buddy it checks
 * the header, the first number's rate and free-call row, the hidden invite, presence icons driven
 * through the SipManager's WebPresenceManager, and starring through the options menu, which it
 * reads back from the phone book's database.
 */
package unique.packagename.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static provider.SystemContacts.until;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.contacts.ui.ContactInfoFragment;
import app.task.WebPresenceManager;
import com.cloudphone.xwebphone.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import provider.SystemContacts;
import unique.packagename.sip.SipManager;
import unique.packagename.widget.CollapseActionBarView;
import unique.packagename.widget.LinearListView;

/**
 * E2 and E11: a contact's screen shows its name, numbers with their rates, a buddy's presence (an
 * invite for others), and stars it as a favourite.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();
  /**
   * Phone book installed before each test; tests add contacts to it and query its contacts table
   * directly.
   */
  SystemContacts book;

  @Before
  public void signIn() {
    book = SystemContacts.install();
    SystemContacts.signIn(provider.server, "ann", "secret", "+48500100200");
  }

  /**
   * Each call builds and fully sets up a fresh activity from the given intent.
   */
  private ContactInfoActivity open(Intent intent) {
    return Robolectric.buildActivity(ContactInfoActivity.class, intent).setup().get();
  }

  @Test
  public void buddyShowsNameNumberRatePresenceAndBecomesFavourite() {
    provider.server.addUser("bob", "pw", "+48500100300");
    // Only Bob's number matches a server user; Carol's does not, which makes her the plain
    // contact.
    long bob = book.addContact("Bob", false, "+48 500 100 300");
    long carol = book.addContact("Carol", false, "+48 600 700 800");
    SystemContacts.sync();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class);
    intent.putExtra("EXTRA_CONTACT_ID", bob);
    ContactInfoActivity info = open(intent);

    assertEquals("Bob", ((CollapseActionBarView) info.findViewById(R.id.float_header_view)).title.getText().toString());
    LinearListView numbers = info.findViewById(R.id.contact_numbers_list);
    assertTrue(numbers.getChildCount() >= 1);
    // The first number row is built at once, but its rate view is waited on until visible before
    // its text is read.
    until(() -> numbers.getChildAt(0).findViewById(R.id.call_rate).getVisibility() == View.VISIBLE);
    assertTrue(((TextView) numbers.getChildAt(0).findViewById(R.id.call_rate)).getText().toString().contains("0.05"));
    // The rate text must contain 0.05, and the same row shows the free-call line.
    assertEquals(View.VISIBLE, numbers.getChildAt(0).findViewById(R.id.vippie_free_row).getVisibility());
    // an app user: no invite, and the screen follows the buddy's presence
    assertEquals(View.GONE, info.findViewById(R.id.contact_info_invite_section).getVisibility());
    ContactInfoFragment fragment = (ContactInfoFragment) info.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    // The fragment holds a presence receiver for the buddy, and the broadcasts below are sent to
    // its sipUri number.
    assertNotNull(fragment.presenceReceiver);
    // away and busy each show their own icon
    WebPresenceManager presence = (WebPresenceManager) ((SipManager) SipManager.getInstance()).presenceManager;
    ImageView icon = ((CollapseActionBarView) info.findViewById(R.id.float_header_view)).presenceIcon;
    // Presence code 4 is broadcast for the receiver's number; idling the main looper delivers it
    // before the header icon's background is checked.
    presence.broadcastPresenceChanged(fragment.presenceReceiver.sipUri.getNumber(), 4, 0);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(R.drawable.away, shadowOf(icon.getBackground()).getCreatedFromResId());
    // Code 5 replaces it and must switch the icon to busy.
    presence.broadcastPresenceChanged(fragment.presenceReceiver.sipUri.getNumber(), 5, 0);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(R.drawable.busy, shadowOf(icon.getBackground()).getCreatedFromResId());

    shadowOf(info).clickMenuItem(R.id.action_contact_favorite);
    // Starring from the menu must write starred = 1 on Bob's row in the phone book's contacts
    // table.
    assertTrue(book.db.rawQuery("SELECT 1 FROM contacts WHERE _id = ? AND starred = 1", new String[] {"" + bob}).moveToFirst());

    // a plain phone contact is offered the invite
    ContactInfoActivity plain = open(new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class).putExtra("EXTRA_CONTACT_ID", carol));
    // The same signed-in state serves both screens; only the contact id in the intent differs.
    assertEquals(View.VISIBLE, plain.findViewById(R.id.contact_info_invite_section).getVisibility());
  }

  @Test
  public void numberNotInContactsOffersInvite() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class);
    // EXTRA_NOT_A_CONTACT_NUMBER opens the screen for a number with no contact row, and the header
    // title is then the number itself.
    intent.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", "+48600700800");
    ContactInfoActivity info = open(intent);

    assertEquals("+48600700800", ((CollapseActionBarView) info.findViewById(R.id.float_header_view)).title.getText().toString());
    assertEquals(View.VISIBLE, info.findViewById(R.id.contact_info_invite_section).getVisibility());
  }
}
