/*
 * Checks that the contact picker, opened in id-picking mode over all contacts, finishes with
 * RESULT_OK and returns the tapped row's contact id and lookup key. The test seeds the phone book
 * through SystemContacts and signs in against the rule's server. It then builds the activity with
 * Robolectric, waits for the list to fill and taps a row.
 */
package unique.packagename.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static provider.SystemContacts.until;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import provider.SystemContacts;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;

/** E9: the chat's contact picker returns the tapped contact's id and lookup key. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void pickedContactIsReturned() {
    SystemContacts book = SystemContacts.install();
    SystemContacts.signIn(provider.server, "ann", "secret", "+48500100200");
    book.addContact("Bob", false, "+48 500 100 300");
    long carol = book.addContact("Carol", false, "+48 600 700 800");
    Intent intent = ContactsFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), ContactPickMode.PICK_CONTACT_ID, ContactsFilter.ALL);
    ContactsFragmentActivity picker = Robolectric.buildActivity(ContactsFragmentActivity.class, intent).setup().get();

    ListView list = picker.findViewById(android.R.id.list);
    // The list fills after the activity is set up, so the test waits here until it shows both
    // added contacts; a click before that would hit an empty or partial adapter.
    until(() -> list.getCount() == 2);
    // Position 1 is expected to hold the second added contact, so the assertions below compare
    // against its id; this depends on the list putting that contact second.
    list.performItemClick(null, 1, list.getItemIdAtPosition(1));

    assertTrue(picker.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    Intent result = shadowOf(picker).getResultIntent();
    assertEquals(carol, result.getLongExtra("contact_id", -1));
    // The lookup key is the same id written as a decimal string, e.g. id 7 gives "7".
    assertEquals(Long.toString(carol), result.getStringExtra("contact_lookup_key"));
  }
}
