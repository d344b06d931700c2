/*
 * Signs in "gracebell" on the rule's server before each test, then clicks a header in
 * SettingsActivity and confirms its dialog. "Log out" removes the Android account and the user
 * name and starts Main again, while the provider still answers 200 to the account's profile
 * request. "Deactivate account" clears the same local state, and the provider then answers 401.
 * profileStatus posts the credentials directly over HttpURLConnection to check the server's side.
 */
package unique.packagename.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static provider.LocalProvider.waitUntil;

import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import app.account.AppAccountAuthenticator;
import app.account2.SettingsManagerImpl;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import provider.LocalProvider;
import provider.SystemContacts;
import unique.packagename.Main;

/** B10: log out and deactivate the account from the settings list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityAccountTest {
  @Rule public LocalProvider provider = new LocalProvider();

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void signIn() {
    SystemContacts.signIn(provider.server, "gracebell", "pw1", "48600100800");
  }

  /** Clicks a header of the settings list and confirms the dialog it opens. */
  private static void clickAndConfirm(SettingsActivity activity, String title) {
    // Reuses the header click of SettingsActivityTest; the latest dialog is taken to be the one
    // that click opened.
    SettingsActivityTest.clickHeader(activity, title);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  /** The provider's answer to the account's own profile request. */
  private int profileStatus() throws Exception {
    // setDoOutput turns the request into a POST whose form body carries the user name and
    // password.
    HttpURLConnection http = (HttpURLConnection) new URL(provider.server.baseUrl() + "/profile.ashx").openConnection();
    http.setDoOutput(true);
    http.getOutputStream().write("l=gracebell&p=pw1".getBytes(StandardCharsets.UTF_8));
    // getResponseCode returns 4xx statuses such as 401 rather than throwing.
    return http.getResponseCode();
  }

  private void assertSignedOut() {
    // Both clear asynchronously, so each is polled: first the Android account, then the stored
    // user name.
    waitUntil(() -> AppAccountAuthenticator.getAccount(app) == null);
    waitUntil(() -> SettingsManagerImpl.getInstance().getUserName().isEmpty());
  }

  @Test
  public void logOutRemovesTheAccountHereOnly() throws Exception {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    clickAndConfirm(activity, "Log out");
    assertSignedOut();
    // The restart of Main is looked for on the application's shadow, not the activity's.
    assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    // A 200 shows the account still exists at the provider after a local log-out.
    assertEquals(200, profileStatus());
  }

  @Test
  public void deactivateRemovesTheAccountAtTheProvider() throws Exception {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    clickAndConfirm(activity, "Deactivate account");
    assertSignedOut();
    // After deactivation the same credentials are refused.
    assertEquals(401, profileStatus());
  }
}
