/*
 * Checks SIP registration end to end against the LocalProvider rule's server. One test signs in
 * and registers through SignedIn.registered, then reads the stack's state; the other lets the tabs
 * screen drive registration and watches the drawer's status icon follow it through pause and
 * resume. Both tests read the same shared state: the SipManager singleton and the static fields of
 * SipManager2, which the screen's lifecycle changes.
 */
package sip.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import app.account2.SettingsManagerImpl;
import app.sip.SipManager2;
import app.sip.registration.AbstractSipManager;
import com.cloudphone.xwebphone.R;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import provider.LocalProvider;
import unique.packagename.sip.SipManager;
import unique.packagename.tabs.TabsFragmentActivity;

/** H1: the SIP stack opens, takes its server from /balancing.ashx and registers there; the screens show it. */
@RunWith(RobolectricTestRunner.class)
public class SipServiceManagerTest {
  /**
   * A fresh local server for each test; SignedIn adds the user to it, and registration is awaited
   * against its sipServer.
   */
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void registersWithTheBalancedServer() throws Exception {
    SignedIn.registered(provider, "alice");
    assertTrue(((AbstractSipManager) SipManager.getInstance()).registered);
    assertTrue(SipManager2.initialized);
    // SignedIn.registered already waited for the domain to equal the local server's sipServer, so
    // this pins that value to the loopback address and the settings store to the same.
    assertEquals("127.0.0.1", SipManager2.domain);
    assertEquals("127.0.0.1", SettingsManagerImpl.getInstance().getSipServer());
  }

  @Test
  public void drawerShowsTheRegistrationWhichTheBackgroundEndsAndTheFrontRestores() throws Exception {
    // Only the account is stored here, with no triggerRegister call, so it is the tabs screen
    // coming to the front that starts registration.
    SignedIn.account(provider, "alice");
    AbstractSipManager sip = (AbstractSipManager) SipManager.getInstance();
    ActivityController<TabsFragmentActivity> tabs = Robolectric.buildActivity(TabsFragmentActivity.class).setup();
    ImageView status = tabs.get().findViewById(R.id.avatar_status_icon);
    // waitFor gives up after 20 s and returns false, so a registration that never arrives fails
    // the assertion instead of hanging the test.
    assertTrue(SignedIn.waitFor(() -> sip.registered && SipManager2.isRegistered()
        && shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.presence_online));

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the user stays on the screen
    // Pausing the only screen counts as going to the background: the stack shuts down,
    // registration is cleared and the icon turns offline.
    tabs.pause();
    assertTrue(SignedIn.waitFor(() -> !SipManager2.initialized));
    assertFalse(sip.registered);
    assertEquals(R.drawable.presence_offline, shadowOf(status.getDrawable()).getCreatedFromResId());

    // Resuming brings the stack back without another sign-in.
    tabs.resume();
    assertTrue(SignedIn.waitFor(() -> sip.registered && SipManager2.initialized && SipManager2.isRegistered()));
  }
}
