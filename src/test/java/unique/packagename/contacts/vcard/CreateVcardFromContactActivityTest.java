/*
 * Checks sharing a contact into a chat as a vCard message, and receiving one. The share screen
 * gets the id and lookup key extras the contact picker returns, plus a recipient and its type. It
 * lists the contact's numbers, checked, and on the send menu item finishes with RESULT_OK and
 * stores a chat event whose data1 holds the card. Other tests feed an incoming card with only a
 * structured name straight to the SIP listener, and share a phone-book contact that has a number
 * but no name.
 */
package unique.packagename.contacts.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ListView;
import app.sip.SipManager2;
import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.SipUri;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import provider.SystemContacts;
import unique.packagename.messages.Chats;
import unique.packagename.events.EventsContract;

/** E5: a contact is shared into a chat as a vCard message with the checked numbers and its login. */
@RunWith(RobolectricTestRunner.class)
public class CreateVcardFromContactActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void sharedContactBecomesVcardMessage() {
    long bob = SystemContacts.annWithBuddyBob(provider.server);
    // As the chat's contact picker returns it.
    Intent share = new Intent(RuntimeEnvironment.getApplication(), CreateVcardFromContactActivity.class);
    share.putExtra("contact_id", bob);
    // The lookup key is the id's decimal string, the same form the contact picker returns.
    share.putExtra("contact_lookup_key", Long.toString(bob));
    share.putExtra("send_to", new SipUri("carol", null, null, null));
    share.putExtra("send_to_type", 3);
    CreateVcardFromContactActivity activity = Robolectric.buildActivity(CreateVcardFromContactActivity.class, share).setup().get();

    ListView list = activity.findViewById(android.R.id.list);
    assertEquals(1, list.getCount());
    // The buddy's only number is listed and already checked, so sending needs no extra clicks.
    assertTrue(list.isItemChecked(0));
    shadowOf(activity).clickMenuItem(R.id.send);

    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    // Chat events are read back with only the number and data1 columns; the recipient's login is
    // expected as the number.
    Cursor c = activity.getContentResolver().query(EventsContract.ChatEvents.CONTENT_URI, new String[] {"number", "data1"}, null, null, null);
    assertTrue(c.moveToFirst());
    assertEquals("carol", c.getString(0));
    // data1 is also the assertion message, so a failure prints the stored card; the card must hold
    // the FN line and the number as written in the phone book, spaces included.
    assertTrue(c.getString(1), c.getString(1).contains("FN:Bob") && c.getString(1).contains("+48 500 100 300"));
    c.close();
  }

  @Test
  public void receivedCardWithoutFormattedNameIsStored() {
    Chats.signInAndRegister(provider);
    // The listener is called directly, as for an incoming message, with a sender, an id, a body
    // and one more argument; the card in the body has an N line and no FN line.
    new SipManager2.SipListener().onMessage("\"Bob\" <sip:bob@127.0.0.1>", "t5",
        "~[ID:v5c1]~[ATT RID:'0' type:'5' ext:'.vcf' or:'0']BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jo;;;\r\nEND:VCARD\r\n", "1");
    // Exactly one chat event with subtype "5" must be stored afterwards.
    assertEquals(1, Chats.count("subtype=?", "5"));
  }

  @Test
  public void contactWithoutANameIsSharedWithItsNumber() {
    SystemContacts book = SystemContacts.install();
    SystemContacts.signIn(provider.server, "ann", "secret", "+48500100200");
    // a phone book contact with a number and no name: its vCard has no FN
    ContentValues raw = new ContentValues();
    raw.put("account_type", "com.google");
    raw.put("account_name", "me@example.com");
    // The new raw contact's id is the last path segment of the returned URI, and the test also
    // uses it as the contact id.
    long id = Long.parseLong(book.insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
    ContentValues phone = new ContentValues();
    phone.put("raw_contact_id", id);
    phone.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
    phone.put("data1", "+48 600 700 800");
    // data2 is the phone type column, and 2 is the mobile type.
    phone.put("data2", 2);
    book.insert(ContactsContract.Data.CONTENT_URI, phone);
    Intent share = new Intent(RuntimeEnvironment.getApplication(), CreateVcardFromContactActivity.class);
    share.putExtra("contact_id", id);
    share.putExtra("contact_lookup_key", Long.toString(id));
    share.putExtra("send_to", new SipUri("carol", null, null, null));
    share.putExtra("send_to_type", 3);
    CreateVcardFromContactActivity activity = Robolectric.buildActivity(CreateVcardFromContactActivity.class, share).setup().get();

    // No row is checked by hand, so this send counts on the number being checked already.
    shadowOf(activity).clickMenuItem(R.id.send);

    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Cursor c = activity.getContentResolver().query(EventsContract.ChatEvents.CONTENT_URI, new String[] {"data1"}, null, null, null);
    assertTrue(c.moveToFirst());
    // Even without a name, the stored card must carry the number.
    assertTrue(c.getString(0), c.getString(0).contains("+48 600 700 800"));
    c.close();
  }
}
