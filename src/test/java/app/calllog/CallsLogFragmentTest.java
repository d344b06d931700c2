/*
 * Robolectric tests for the call log tab. logCall writes call events straight to the provider, and
 * each test then opens the tab activity on the call log page. SignedIn.waitFor polls until the
 * asynchronously loaded list reaches the expected count. One test covers the missed-calls filter,
 * the info screen and its call button. The other covers clearing the new flag when the log opens
 * and emptying the log through the delete-all menu item.
 */
package app.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;
import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.SipUri;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import provider.LocalProvider;
import sip.service.SignedIn;
import unique.packagename.calling.CallActivity;
import unique.packagename.callslog.CallsLogInfoActivity;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.CallEventData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.tabs.TabsFragmentActivity;

/** H4: the call log tab and the call log info screen. */
@RunWith(RobolectricTestRunner.class)
public class CallsLogFragmentTest {
  /**
   * Provides the local provider that SignedIn.account is given before each test.
   */
  @Rule public LocalProvider provider = new LocalProvider();

  /** Stores a call as the call screen does when it ends (kind 0 out, 1 in, 2 missed). */
  static void logCall(String number, int kind, int seconds) {
    // The last argument is true only for kind 2, so only missed calls are saved with that flag.
    // The number is passed through SipUri formatting before it is stored.
    CallEventData event = new CallEventData(new SipUri(number, null, null, null).getFormattedUri(), kind, seconds, kind == 2);
    event.thread = new ThreadData(event, event.displayName);
    event.error = "";
    event.processTimestamp = 0L;
    event.save(RuntimeEnvironment.getApplication(), true);
  }

  /**
   * Counts call log rows with new=1. try-with-resources closes the cursor after counting.
   */
  static int newCalls() {
    try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
        EventsContract.CallLogEvents.CONTENT_URI, new String[] {"events._id"}, "new=1", null, null)) {
      return c.getCount();
    }
  }

  @Test
  public void missedCallsFilterAndInfoScreen() throws Exception {
    SignedIn.account(provider, "alice");
    logCall("bob", 0, 65);
    logCall("carol", 2, 0);
    TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class,
        TabsFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), TabsFragmentActivity.Tabs.TAB_CALLSLOG, 0)).setup().get();
    // Page index 2 of the pager adapter is the call log fragment.
    CallsLogFragment log = (CallsLogFragment) tabs.pagerAdapter.getItem(2);
    ListView list = log.getListView();
    assertTrue(SignedIn.waitFor(() -> list.getAdapter().getCount() == 2));

    log.filterMissed.performClick();
    // After the missed filter is applied, only carol's kind-2 call remains of the two logged
    // calls.
    assertTrue(SignedIn.waitFor(() -> list.getAdapter().getCount() == 1));
    assertTrue(log.filterMissed.isSelected());
    // The ListView builds its child rows only during layout, so getChildAt(0) would return null
    // without measure and layout.
    list.measure(0, 0);
    list.layout(0, 0, 480, 800);
    list.getChildAt(0).findViewById(R.id.callslog_list_details_container).performClick();
    Intent info = shadowOf(tabs).getNextStartedActivity();
    assertEquals(CallsLogInfoActivity.class.getName(), info.getComponent().getClassName());

    CallsLogInfoActivity screen = Robolectric.buildActivity(CallsLogInfoActivity.class, info).setup().get();
    assertEquals("carol", ((TextView) screen.findViewById(R.id.callslog_info_name)).getText().toString());
    CallLogInfoFragment details = (CallLogInfoFragment) screen.getSupportFragmentManager().getFragments().get(0);
    // The info screen's adapter is expected to list carol's single call.
    assertTrue(SignedIn.waitFor(() -> details.adapter.getCount() == 1));
    screen.findViewById(R.id.freecall).performClick();
    Intent call = shadowOf(screen).getNextStartedActivity();
    assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
    // The call screen is expected to receive carol as the user to call.
    assertEquals("carol", call.getStringExtra("EXTRA_CALL_USER"));
  }

  @Test
  public void openingTheLogMarksMissedCallsReadAndDeleteAllEmptiesIt() throws Exception {
    SignedIn.account(provider, "alice");
    logCall("carol", 2, 0);
    logCall("dave", 1, 30);
    // Of carol's missed call and dave's incoming call, only the missed one is counted as new.
    assertEquals(1, newCalls());
    TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class,
        TabsFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), TabsFragmentActivity.Tabs.TAB_CALLSLOG, 0)).setup().get();
    CallsLogFragment log = (CallsLogFragment) tabs.pagerAdapter.getItem(2);
    assertTrue(SignedIn.waitFor(() -> log.getListView().getAdapter().getCount() == 2));
    // Loading the call log tab is expected to reset every new flag to 0.
    assertEquals(0, newCalls());

    // The menu selection is driven directly with a RoboMenuItem instead of through the toolbar.
    log.onOptionsItemSelected(new RoboMenuItem(R.id.callslog_delete_all));
    assertTrue(SignedIn.waitFor(() -> log.getListView().getAdapter().getCount() == 0));
  }
}
