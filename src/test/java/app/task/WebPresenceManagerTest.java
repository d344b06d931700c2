/*
 * Robolectric tests of WebPresenceManager against the loopback server. Another user's device is
 * played by HTTP form posts to /presence, and the app side is driven through the contacts sync,
 * SIP presence broadcasts and the current profile. @Before installs the contacts provider, signs
 * in, adds a second user and builds a new SipManager, whose presence manager the tests keep. Each
 * test ends by polling with SystemContacts.until, which runs the main looper until the expected
 * status shows up or 30 seconds pass.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static provider.SystemContacts.until;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import unique.packagename.features.profile.MyProfileEntry;
import app.profile.ProfileManager;
import app.profile.SharedProfileEditor;
import com.jalvatra.sip.SipUri;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import provider.SystemContacts;
import unique.packagename.sip.SipManager;

/** E11: buddies' statuses reach the contacts, a SIP presence notice fetches last-active, my status is published. */
@RunWith(RobolectricTestRunner.class)
public class WebPresenceManagerTest {
  @Rule public LocalProvider provider = new LocalProvider();
  SystemContacts book;
  WebPresenceManager presence;

  @Before
  public void startPresence() {
    book = SystemContacts.install();
    SystemContacts.signIn(provider.server, "ann", "secret", "+48500100200");
    provider.server.addUser("bob", "pw", "+48500100300");
    SipManager.instance = null; // made again for this test's application
    SipManager sip = (SipManager) SipManager.getInstance();
    sip.startPresence(); // as SipManager.open does
    // The cast fails unless startPresence left a WebPresenceManager in presenceManager.
    presence = (WebPresenceManager) sip.presenceManager;
  }

  /** What Bob's own device sends to /presence. */
  private String bob(String method, String params) throws Exception {
    return as("bob", method, params);
  }

  private String as(String login, String method, String params) throws Exception {
    // Each call opens a new connection. The form body carries the login, the fixed password pw,
    // the method and the JSON params URL-encoded.
    HttpURLConnection c = (HttpURLConnection) new URL(provider.server.baseUrl() + "/presence").openConnection();
    c.setDoOutput(true);
    try (OutputStream out = c.getOutputStream()) {
      out.write(("l=" + login + "&p=pw&m=" + method + "&pm=" + URLEncoder.encode(params, "UTF-8")).getBytes(StandardCharsets.UTF_8));
    }
    // The \\A delimiter reads the whole reply as one token; an empty body gives an empty string
    // instead of throwing.
    try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
      return in.hasNext() ? in.next() : "";
    }
  }

  @Test
  public void buddyStatusReachesContactAfterContactsSync() throws Exception {
    bob("setTextStatus", "{\"ts\":\"At lunch\"}");
    long bobId = book.addContact("Bob", false, "+48 500 100 300");
    SystemContacts.sync(); // the buddies it writes make the presence manager fetch their statuses
    SipUri login = new SipUri("bob", null, null, null);
    // Polls with contact id -1 until the status arrives, then checks that the same text is also
    // returned for the buddy's own contact id.
    until(() -> "At lunch".equals(presence.getPresence(login, -1).presenceText));
    assertEquals("At lunch", presence.getPresence(login, bobId).presenceText);
  }

  @Test
  public void sipNoticeFetchesLastActiveAndMyStatusIsPublished() throws Exception {
    bob("setStatus", "{\"s\":\"online\"}");
    // A one-element array lets the anonymous receiver keep the last status extra it heard.
    int[] heard = {0};
    presence.registerPresenceReceiver(RuntimeEnvironment.getApplication(), new SipUri("bob", null, null, null), -1,
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            heard[0] = intent.getIntExtra("onPresenceChangedStatusExtra", 0);
          }
        });
    // This broadcast is the SIP presence notice for the other user; the test waits until the
    // receiver's status extra becomes 2 after that user's setStatus online.
    RuntimeEnvironment.getApplication().sendBroadcast(
        new Intent("com.cloudphone.xwebphone.SIP_PRESENCE").putExtra("EXTRA_URI", "sip:bob@127.0.0.1"));
    until(() -> heard[0] == 2);

    ((SharedProfileEditor) ProfileManager.getCurrentProfile().edit()).editor.putInt(MyProfileEntry.PRESENCE_STATUS.name(), 5).commit();
    presence.refreshPresence(true, false);
    until(() -> {
      try {
        return bob("getLastActive", "{\"l\":\"ann\"}").contains("\"busy\"");
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
  }

  @Test
  public void sipNoticesForTwoContactsFetchTheLastActiveOfBoth() throws Exception {
    provider.server.addUser("carol", "pw", "+48500100400");
    // Both users are set online before the receivers are registered, so each notice can only fetch
    // an online status.
    bob("setStatus", "{\"s\":\"online\"}");
    as("carol", "setStatus", "{\"s\":\"online\"}");
    int[] heard = {0, 0};
    String[] logins = {"bob", "carol"};
    for (int i = 0; i < logins.length; i++) {
      // i is copied into an effectively final n, so each receiver writes only its own slot of
      // heard.
      final int n = i;
      presence.registerPresenceReceiver(RuntimeEnvironment.getApplication(), new SipUri(logins[i], null, null, null), -1,
          new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
              heard[n] = intent.getIntExtra("onPresenceChangedStatusExtra", 0);
            }
          });
    }
    // The two notices go out back to back, and the poll needs both slots at 2, so the lookups for
    // both contacts must finish.
    for (String login : logins) {
      RuntimeEnvironment.getApplication().sendBroadcast(
          new Intent("com.cloudphone.xwebphone.SIP_PRESENCE").putExtra("EXTRA_URI", "sip:" + login + "@127.0.0.1"));
    }
    until(() -> heard[0] == 2 && heard[1] == 2);
  }
}
