/*
 * Drives the add-contact screen: a query typed in the search box and sent with the button is
 * looked up on the rule's server, and the results appear in a list. Before each test, open signs
 * in the first user and registers a second one on the server. The tests check four things: a user
 * not in the phone book opens as a found user and can be inserted, a known number opens the
 * existing contact, destroying the screen ends the search thread, and a too-short query only shows
 * a toast.
 */
package unique.packagename.contacts.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static provider.SystemContacts.until;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import app.search.SearchContactFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.cloudphone.xwebphone.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import provider.LocalProvider;
import provider.SystemContacts;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.widget.LinearListView;

/** E3: users are found on the provider, shown, and added to the phone book or opened as a contact. */
@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();
  /**
   * Fresh fixtures created in open before each test and shared by the helper and the tests.
   */
  SystemContacts book;
  AddContactActivity add;
  ListView results;

  @Before
  public void open() {
    book = SystemContacts.install();
    SystemContacts.signIn(provider.server, "ann", "secret", "+48500100200");
    provider.server.addUser("bob", "pw", "+48500100300");
    add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
    results = add.findViewById(R.id.search_results_list);
  }

  /**
   * Types the query, then presses the search button; the result list updates later, so callers
   * wait on its count.
   */
  private void search(String query) {
    ((EditText) add.findViewById(R.id.add_contact_search_box)).setText(query);
    add.findViewById(R.id.add_contact_search_button).performClick();
  }

  @Test
  public void foundUserOpensAndIsAddedToPhoneBook() {
    search("Bob");
    until(() -> results.getCount() == 1);
    // The row view is built straight from the adapter to read the first line the row shows, which
    // here is the server login.
    assertEquals("bob", ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.search_first_row)).getText().toString());
    results.performItemClick(null, 0, 0);
    Intent opened = shadowOf(add).getNextStartedActivity();
    // A user who is not in the phone book is passed as a parcelable found-user extra instead of a
    // contact id.
    assertNotNull(opened.getParcelableExtra("EXTRA_FOUND_USER"));

    ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, opened).setup().get();
    LinearListView numbers = info.findViewById(R.id.contact_numbers_list);
    assertEquals("+48500100300", ((TextView) numbers.getChildAt(0).findViewById(R.id.contacts_info_numbers_number)).getText().toString());
    info.findViewById(R.id.panel_found_user_add_new).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    Intent insert = shadowOf(info).getNextStartedActivity();
    assertEquals(Intent.ACTION_INSERT, insert.getAction());
    // The insert intent carries the number in the server's unspaced form and the login as the
    // name.
    assertEquals("+48500100300", insert.getStringExtra("phone"));
    assertEquals("bob", insert.getStringExtra("name"));
  }

  @Test
  public void userAlreadyInPhoneBookOpensTheContact() {
    // The number is stored with spaces, yet a search for the bare digits still matches it, so the
    // result maps back to this phone-book contact.
    long bob = book.addContact("Bob", false, "+48 500 100 300");
    search("48500100300");
    until(() -> results.getCount() == 1);
    results.performItemClick(null, 0, 0);
    Intent opened = shadowOf(add).getNextStartedActivity();
    assertEquals(bob, opened.getLongExtra("EXTRA_CONTACT_ID", -1));
    // When the user is already a contact, the screen opens it by id and adds no found-user extra.
    assertNull(opened.getParcelableExtra("EXTRA_FOUND_USER"));
  }

  @Test
  public void closingTheScreenEndsItsSearchThread() throws Exception {
    ActivityController<AddContactActivity> screen = Robolectric.buildActivity(AddContactActivity.class).setup();
    SearchContactFragment search = null;
    // The search fragment is found by type among the activity's fragments; if none matched, search
    // would stay null and the next line would throw.
    for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
      if (fragment instanceof SearchContactFragment) search = (SearchContactFragment) fragment;
    }
    // The presenter's handler runs on its own looper thread, which is captured before destroy so
    // its end can be checked afterwards.
    Thread thread = search.presenter.handler.getLooper().getThread();
    screen.destroy();
    // join waits at most five seconds; a thread still alive after that means destroying the screen
    // did not stop it.
    thread.join(5000);
    assertFalse(thread.isAlive());
  }

  @Test
  public void shortQueryIsNotSent() {
    search("bo");
    // A two-character query is refused before anything is sent, and the toast shows the
    // add_min_char string.
    assertEquals(add.getString(R.string.add_min_char), ShadowToast.getTextOfLatestToast());
  }
}
