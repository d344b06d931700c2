/*
 * Checks that the phone-number picker returns a contact's number when a row is tapped, and the
 * typed query when its footer is tapped. Each case uses its own picker from open(), with the
 * result read from the activity's result intent as a SipUri under "extra_phone".
 */
package unique.packagename.features.transfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static provider.SystemContacts.until;

import android.content.Intent;
import android.widget.ListView;
import app.contacts.list.ContactListFragment;
import com.jalvatra.sip.SipUri;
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

/** E9: the number picker returns a contact's number, or a number typed into the search. */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  /**
   * Builds a fresh picker on every call with the ALL filter and phone-number pick mode, so the
   * second case starts without the first one's state.
   */
  private ContactPickerActivity open() {
    Intent intent = ContactPickerActivity.createIntent(RuntimeEnvironment.getApplication(), ContactsFilter.ALL, ContactPickMode.PICK_PHONE_NUMBER, false);
    return Robolectric.buildActivity(ContactPickerActivity.class, intent).setup().get();
  }

  @Test
  public void contactNumberOrTypedNumberIsReturned() {
    SystemContacts book = SystemContacts.install();
    SystemContacts.signIn(provider.server, "ann", "secret", "+48500100200");
    book.addContact("Carol", false, "+48 600 700 800");

    ContactPickerActivity picker = open();
    ListView list = picker.findViewById(android.R.id.list);
    // Carol is the only contact added, so one row means the list has loaded.
    until(() -> list.getCount() == 1);
    // Clicks position 0 with its own item id and no row view.
    list.performItemClick(null, 0, list.getItemIdAtPosition(0));
    SipUri picked = shadowOf(picker).getResultIntent().getParcelableExtra("extra_phone");
    // Non-digits are stripped, so "+48 600 700 800" compares as 48600700800 whatever formatting
    // the picker keeps.
    assertEquals("48600700800", picked.getUser().replaceAll("[^0-9]", ""));

    ContactPickerActivity typed = open();
    // The contact list is expected to be the activity's first fragment.
    ContactListFragment fragment = (ContactListFragment) typed.getSupportFragmentManager().getFragments().get(0);
    fragment.onQueryChanged("+48111222333");
    fragment.footerView.performClick();
    // The typed number comes back exactly as entered, leading '+' included.
    assertEquals("+48111222333", ((SipUri) shadowOf(typed).getResultIntent().getParcelableExtra("extra_phone")).getUser());
  }
}
