package unique.packagename.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static provider.LocalProvider.waitUntil;

import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import app.account.AppAccountAuthenticator;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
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
import unique.packagename.Main;

/** B10: log out and deactivate the account from the settings list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityAccountTest {
  @Rule public LocalProvider provider = new LocalProvider();

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void signIn() {
    // as on a device, unbinding a service does not call onServiceDisconnected
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    provider.server.addUser("gracebell", "pw1", "48600100800");
    SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;
    settings.setString("settings_key_user_name", "gracebell");
    settings.setString("settings_key_password", "pw1");
    settings.saveSettings();
    AppAccountAuthenticator.createAccount(app, "gracebell", "pw1", "pw1");
  }

  /** Clicks a header of the settings list and confirms the dialog it opens. */
  private static void clickAndConfirm(SettingsActivity activity, String title) {
    ListView list = activity.getListView();
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      PreferenceActivity.Header h = (PreferenceActivity.Header) adapter.getItem(i);
      if (title.contentEquals(h.getTitle(activity.getResources()))) {
        list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return;
      }
    }
    throw new AssertionError("no header " + title);
  }

  /** The provider's answer to the account's own profile request. */
  private int profileStatus() throws Exception {
    HttpURLConnection http = (HttpURLConnection) new URL(provider.server.baseUrl() + "/profile.ashx").openConnection();
    http.setDoOutput(true);
    http.getOutputStream().write("l=gracebell&p=pw1".getBytes(StandardCharsets.UTF_8));
    return http.getResponseCode();
  }

  private void assertSignedOut() {
    waitUntil(() -> AppAccountAuthenticator.getAccount(app) == null);
    waitUntil(() -> SettingsManagerImpl.getInstance().getUserName().isEmpty());
  }

  @Test
  public void logOutRemovesTheAccountHereOnly() throws Exception {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    clickAndConfirm(activity, "Log out");
    assertSignedOut();
    assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    assertEquals(200, profileStatus());
  }

  @Test
  public void deactivateRemovesTheAccountAtTheProvider() throws Exception {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    clickAndConfirm(activity, "Deactivate account");
    assertSignedOut();
    assertEquals(401, profileStatus());
  }
}
