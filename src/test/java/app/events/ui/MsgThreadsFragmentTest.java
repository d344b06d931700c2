/*
 * Robolectric tests for the message threads list. openTabWithBobsMessage stores one message from
 * bob on the server, runs the first sync, opens the messages tab and waits for one thread.
 * threads() finds the list fragment in any activity, and act() runs a context menu item on row 0.
 * The tests check the row text and the screens it opens, the toolbar search, and a sequence of
 * menu actions on the same thread. The archived screen is opened midway through that sequence.
 */
package app.events.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import search.SearchResultsAdapter;
import android.view.View;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.SipUri;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import unique.packagename.features.archive.ArchivedEventsActivity;
import unique.packagename.messages.Chats;
import unique.packagename.messages.MessageCreateActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.tabs.TabsFragmentActivity;

/** F1: the message threads tab and the archived threads screen. */
@RunWith(RobolectricTestRunner.class)
public class MsgThreadsFragmentTest {
  @Rule public LocalProvider provider = new LocalProvider();

  /**
   * Throws an AssertionError when the activity holds no threads fragment.
   */
  private static MsgThreadsFragment threads(androidx.fragment.app.FragmentActivity activity) {
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof MsgThreadsFragment) return (MsgThreadsFragment) f;
    }
    throw new AssertionError("no threads list");
  }

  private static void act(ListView list, int itemId) {
    Chats.act(list, 0, itemId);
  }

  private MsgThreadsFragment openTabWithBobsMessage() {
    Chats.signInAndRegister(provider);
    // The "~[ID:t1a5]" prefix becomes the conf_id that later row lookups use.
    provider.server.addMessage("bob", Chats.LOGIN, "~[ID:t1a5]see you at eight");
    Chats.firstSync();
    TabsFragmentActivity tabs = Chats.open(TabsFragmentActivity.class, TabsFragmentActivity.createIntent(
        RuntimeEnvironment.getApplication(), TabsFragmentActivity.Tabs.TAB_MESSAGES, 0));
    MsgThreadsFragment fragment = threads(tabs);
    Chats.waitUntil(() -> fragment.getListAdapter().getCount() == 1);
    return fragment;
  }

  @Test
  public void threadShowsTheLastMessageAndOpensTheChat() {
    MsgThreadsFragment fragment = openTabWithBobsMessage();
    ListView list = fragment.getListView();
    View row = list.getAdapter().getView(0, null, list);
    assertTrue(Chats.texts(row).contains("see you at eight"));

    // The thread click is expected to open the chat screen with a SipUri for bob.
    shadowOf(list).performItemClick(0);
    Intent chat = shadowOf(fragment.getActivity()).getNextStartedActivity();
    assertEquals(MessagesFragmentActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals("bob", ((SipUri) chat.getParcelableExtra("EXTRA_URI")).getUser());

    fragment.getView().findViewById(R.id.messages_new_free_msg).performClick();
    assertEquals(MessageCreateActivity.class.getName(),
        shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void searchFindsTheMessage() {
    MsgThreadsFragment fragment = openTabWithBobsMessage();
    // The toolbar can hold more than one action_search item, so the one whose hint is the message
    // search hint is chosen.
    Menu menu = ((Toolbar) fragment.getActivity().findViewById(R.id.toolbar)).getMenu();
    MenuItem search = null;
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (item.getItemId() == R.id.action_search && String.valueOf(((SearchView) item.getActionView()).getQueryHint())
          .equals(fragment.getString(R.string.search_message_hint))) search = item;
    }
    search.expandActionView();
    // Runs the queued main-thread work from expanding the item before the query is set.
    shadowOf(Looper.getMainLooper()).idle();
    ((SearchView) search.getActionView()).setQuery("at eight", false);
    SearchResultsAdapter results = fragment.searchFragment.adapter;
    // Results are grouped, so every child of every group is rendered and checked for the message
    // text.
    Chats.waitUntil(() -> {
      for (int g = 0; g < results.getGroupCount(); g++) {
        for (int c = 0; c < results.getChildrenCount(g); c++) {
          if (Chats.texts(results.getChildView(g, c, false, null, fragment.searchFragment.resultsList)).contains("see you at eight")) return true;
        }
      }
      return false;
    });
  }

  @Test
  public void threadIsMarkedReadMailedArchivedAndDeleted() {
    MsgThreadsFragment fragment = openTabWithBobsMessage();
    ListView list = fragment.getListView();

    act(list, 3);
    // After item 3, the message's new column is expected to be "0".
    assertEquals("0", Chats.row("conf_id=?", "t1a5", "new")[0]);

    act(list, 7);
    // The started intent carries the mail intent inside EXTRA_INTENT, and its text is expected to
    // contain the message.
    Intent mail = shadowOf(fragment.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(mail.toString(), String.valueOf(mail.getStringExtra(Intent.EXTRA_TEXT)).contains("see you at eight"));

    act(list, 5);
    // After item 5, the thread leaves this list and is expected to appear on the archived screen.
    Chats.waitUntil(() -> fragment.getListAdapter().getCount() == 0);
    ArchivedEventsActivity archive = Chats.open(ArchivedEventsActivity.class, new Intent());
    MsgThreadsFragment archived = threads(archive);
    Chats.waitUntil(() -> archived.getListAdapter().getCount() == 1);

    act(archived.getListView(), 4);
    // After item 4 on the archived list, the first server history entry is expected to have "fd"
    // equal to 1.
    Chats.waitUntil(() -> Integer.valueOf(1).equals(provider.server.history(Chats.LOGIN).get(0).get("fd")));
  }
}
