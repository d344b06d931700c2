/*
 * Robolectric tests for the contacts tab. Before each test, openTab installs a system address book
 * with three contacts, sets up server users "ann" and "bob", syncs, and opens the tab activity.
 * Only Bob's number matches a server user, so the default buddy list shows Bob alone. names()
 * renders each adapter row and reads its name text. The tests switch filters, feed search queries,
 * click a row, and drive the quick-action popup, polling with until because the lists load
 * asynchronously.
 */
package app.contacts.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static provider.SystemContacts.until;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.cloudphone.xwebphone.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import provider.SystemContacts;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.tabs.TabsFragmentActivity;

/** E1: the contacts tab lists buddies, all contacts or favourites, searches, and starts calls and chats. */
@RunWith(RobolectricTestRunner.class)
public class ContactListFragmentTest {
  @Rule public LocalProvider provider = new LocalProvider();
  TabsFragmentActivity tabs;
  ContactListFragment contacts;
  ListView list;

  @Before
  public void openTab() {
    // Bob's number matches server user bob's number, and Carol is the only contact passed true, so
    // Carol is the only favourite.
    SystemContacts book = SystemContacts.install();
    SystemContacts.signIn(provider.server, "ann", "secret", "+48500100200");
    provider.server.addUser("bob", "pw", "+48500100300");
    book.addContact("Bob", false, "+48 500 100 300");
    book.addContact("Carol", true, "+48 600 700 800");
    book.addContact("Dave", false, "+48 600 700 900");
    SystemContacts.sync();
    tabs = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
    contacts = tabs.contactsFragment;
    list = contacts.getListView();
  }

  /**
   * Builds a fresh row for each position through the adapter, so no layout of the list is needed.
   */
  private List<String> names() {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      names.add(((TextView) row.findViewById(R.id.contacts_row_name)).getText().toString());
    }
    return names;
  }

  @Test
  public void filtersShowBuddiesAllAndFavourites() {
    until(() -> list.getCount() == 1);
    assertEquals(List.of("Bob"), names());
    // The All filter shows all three address book contacts in name order.
    contacts.filterAllButton.performClick();
    until(() -> list.getCount() == 3);
    assertEquals(List.of("Bob", "Carol", "Dave"), names());
    contacts.filterFavoritesButton.performClick();
    until(() -> list.getCount() == 1);
    assertEquals(List.of("Carol"), names());
  }

  @Test
  public void searchNarrowsBuddiesAndAll() {
    until(() -> list.getCount() == 1);
    // "zz" matches nothing. Waiting for an empty list first proves that the later "bo" result
    // comes from the new query.
    contacts.onQueryChanged("zz");
    until(() -> list.getCount() == 0);
    contacts.onQueryChanged("bo");
    until(() -> list.getCount() == 1);
    contacts.filterAllButton.performClick();
    // After switching to All, "a" matches Carol and Dave but not Bob.
    contacts.onQueryChanged("a");
    until(() -> list.getCount() == 2);
    assertEquals(List.of("Carol", "Dave"), names());
  }

  @Test
  public void buddySearchFindsTheNumber() {
    until(() -> list.getCount() == 1);
    contacts.onQueryChanged("zz");
    until(() -> list.getCount() == 0);
    // The spaced number fragment is expected to match Bob's stored number.
    contacts.onQueryChanged("500 100 300");
    until(() -> list.getCount() == 1);
    assertEquals(List.of("Bob"), names());
  }

  @Test
  public void rowOpensContactAndQuickActionsCallAndChat() {
    until(() -> list.getCount() == 1);
    // The clicked row is expected to open the contact screen with the row's id as
    // EXTRA_CONTACT_ID.
    list.performItemClick(null, 0, list.getItemIdAtPosition(0));
    Intent info = shadowOf(tabs).getNextStartedActivity();
    assertEquals(ContactInfoActivity.class.getName(), info.getComponent().getClassName());
    assertEquals(list.getItemIdAtPosition(0), info.getLongExtra("EXTRA_CONTACT_ID", -1));

    // Each pair is a popup button id and the expected outcome: 0 for a voice call, 1 for a video
    // call, 2 for opening a chat.
    for (int[] action : new int[][] {{R.id.contact_actions_call, 0}, {R.id.contact_actions_video, 1}, {R.id.contact_actions_sms, 2}}) {
      // The popup is opened again on every round before its button is clicked.
      list.getAdapter().getView(0, null, list).findViewById(R.id.contacts_actions).performClick();
      shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(action[0]).performClick();
      Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      // The started intent is read from the application first, then from the tab activity if the
      // application recorded none.
      if (started == null) started = shadowOf(tabs).getNextStartedActivity();
      if (action[1] == 2) {
        assertEquals(MessagesFragmentActivity.class.getName(), started.getComponent().getClassName());
      } else {
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(action[1] == 1, started.getBooleanExtra("EXTRA_CALL_VIDEO", false));
        // Everything but digits is stripped, so only Bob's digits are compared, whatever the
        // number formatting.
        assertEquals("48500100300", started.getStringExtra("EXTRA_CALL_USER").replaceAll("[^0-9]", ""));
      }
    }
  }
}
