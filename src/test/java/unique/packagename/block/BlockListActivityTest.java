/*
 * Runs the block list round trip for a signed-in user and one phone contact who is also a server
 * user. The picker blocks him, BlockListActivity lists him, its dialog unblocks him, and a newly
 * built BlockListActivity confirms that the unblock was kept.
 */
package unique.packagename.block;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static provider.SystemContacts.until;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.cloudphone.xwebphone.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import provider.LocalProvider;
import provider.SystemContacts;

/** E7: a buddy is blocked from the picker, shown on the block list and unblocked from it. */
@RunWith(RobolectricTestRunner.class)
public class BlockListActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Before
  public void buddy() {
    // The contact's number is the server user's number written with spaces; the sync that follows
    // is what the picker's single row depends on.
    SystemContacts contacts = SystemContacts.install();
    SystemContacts.signIn(provider.server, "ann", "secret", "+48500100200");
    provider.server.addUser("bob", "pw", "+48500100300");
    contacts.addContact("Bob", false, "+48 500 100 300");
    SystemContacts.sync();
  }

  @Test
  public void blockFromPickerThenUnblockFromList() {
    PickerContactForBlockActivity picker = Robolectric.buildActivity(PickerContactForBlockActivity.class).setup().get();
    ListView buddies = picker.findViewById(android.R.id.list);
    // The list is waited on until it holds exactly one row, Bob's; the click then picks it with a
    // null view and that row's own id.
    until(() -> buddies.getCount() == 1);
    buddies.performItemClick(null, 0, buddies.getItemIdAtPosition(0));
    // Choosing a buddy blocks him and closes the picker.
    until(picker::isFinishing);

    BlockListActivity blocked = Robolectric.buildActivity(BlockListActivity.class).setup().get();
    ListView list = blocked.findViewById(R.id.list);
    until(() -> list.getAdapter() != null);
    assertEquals(1, list.getCount());
    View row = list.getAdapter().getView(0, null, list);
    assertEquals("Bob", ((TextView) row.findViewById(R.id.row_name)).getText().toString());
    // The block list shows the number without the spaces it had in the phone book.
    assertEquals("+48500100300", ((TextView) row.findViewById(R.id.row_number)).getText().toString());

    list.performItemClick(row, 0, 0);
    // A row click opens a dialog, and its unblock button removes the entry.
    ShadowDialog.getLatestDialog().findViewById(R.id.unblock).performClick();
    until(() -> list.getCount() == 0);
    assertEquals(View.VISIBLE, blocked.messageView.getVisibility());

    // A second activity reads the block list afresh, so an empty list here shows that the unblock
    // was stored and not only dropped from the first adapter.
    BlockListActivity again = Robolectric.buildActivity(BlockListActivity.class).setup().get();
    until(() -> again.listView.getAdapter() != null);
    assertEquals(0, again.listView.getCount());
  }
}
