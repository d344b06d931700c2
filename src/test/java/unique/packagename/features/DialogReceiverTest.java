/*
 * Signs a fresh account in end to end, waits for SIP registration, and then sends the
 * registration-state broadcast with a 403 Forbidden answer. The broadcast leads to a
 * DialogReceiver activity, which the test builds from the started intent and confirms. The test
 * then waits until the system account is removed, checks that the stored user name is empty, and
 * checks that Main was started. Both singletons are cleared first so they are rebuilt against this
 * test's application and settings.
 */
package unique.packagename.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import app.account.AppAccountAuthenticator;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import app.sip.registration.AbstractSipManager;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import provider.LocalProvider;
import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.sip.SipManager;

/** B10: the SIP server's 403 (session expired) asks the user to log in again and signs out. */
@RunWith(RobolectricTestRunner.class)
public class DialogReceiverTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void sipForbiddenEndsTheSession() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    provider.server.addUser("henrykay", "pw1", "48600100900");
    // settings kept for this test's application: SIP registration reads them again from it
    SettingsManagerImpl.instance = null;
    SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;
    settings.setString("web_server_url", provider.server.baseUrl());
    settings.setString("settings_key_user_name", "henrykay");
    settings.setString("settings_key_password", "pw1");
    // The settings are saved so that code reading them back from storage sees the server URL and
    // credentials.
    settings.saveSettings();
    AppAccountAuthenticator.createAccount(app, "henrykay", "pw1", "pw1");
    SipManager.instance = null; // made again for this test's application
    AbstractSipManager sip = (AbstractSipManager) SipManager.getInstance();
    VippieApplication.triggerRegister();
    // Polls up to 100 times. Each pass advances the main looper by 100 ms and sleeps 50 ms of real
    // time so background registration work can finish, for at most about 5 s of sleep.
    for (int i = 0; i < 100 && !sip.registered; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
    assertTrue(sip.registered);

    // the engine reports the server's answer to a re-registration
    app.sendBroadcast(new Intent(app.getPackageName() + ".REGSTATE_CHANGED").putExtra("EXTRA_REGSTATE", 403).putExtra("EXTRA_REGSTATE_INFO", "Forbidden"));
    // Runs the receivers on the main looper so any activity they start is recorded on the
    // application shadow.
    shadowOf(Looper.getMainLooper()).idle();
    Intent next = shadowOf(app).getNextStartedActivity();
    // Skips the other activities started along the way until it reaches the DialogReceiver intent.
    // Each getNextStartedActivity call removes the intent it returns.
    while (next != null && !DialogReceiver.class.getName().equals(next.getComponent().getClassName())) {
      next = shadowOf(app).getNextStartedActivity();
    }
    // Built from that intent so the dialog receives the 403 extras.
    Robolectric.buildActivity(DialogReceiver.class, next).setup().get();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Polls for the account up to 100 times with 20 ms sleeps, since its removal may land after
    // the click returns.
    for (int i = 0; i < 100 && AppAccountAuthenticator.getAccount(app) != null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertEquals(null, AppAccountAuthenticator.getAccount(app));
    assertEquals("", SettingsManagerImpl.getInstance().getUserName());
    // The loop below drains the remaining started activities until it finds Main, which the
    // sign-out starts.
    Intent restart = shadowOf(app).getNextStartedActivity();
    while (restart != null && !Main.class.getName().equals(restart.getComponent().getClassName())) {
      restart = shadowOf(app).getNextStartedActivity();
    }
    assertEquals(Main.class.getName(), restart.getComponent().getClassName());
  }
}
