/*
 * Drives the older log-in screens against the server held by the LocalProvider rule. A
 * provisioning code entered on SingleActivityLogin signs a user in and hands over to
 * SynchronizationOptionsActivity, whose OK button turns on contact upload and moves on to Main. A
 * provisioning reply that names no server leaves the stored base URL as it was. A number log-in
 * continues on SingleActivityRegistration with the code the server texted. Each test seeds its own
 * user, builds each next activity from the intent the previous screen started, and waits with
 * waitUntil for steps that finish asynchronously.
 */
package unique.packagename.registration.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static provider.LocalProvider.waitUntil;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import app.account.AppAccountAuthenticator;
import app.account2.SettingsManagerImpl;
import app.registration.login.RegistrationLoginFragment;
import app.registration.provisioning.ProvisioningAction;
import app.registration.provisioning.ProvisioningFragment;
import com.cloudphone.xwebphone.R;
import java.time.Duration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.registration.contactsSynchronization.SynchronizationOptionsActivity;
import unique.packagename.registration.number.RegistrationFragment;

/** B5 older log-in screens (number log-in via SingleActivityRegistration), B6 provisioning, B7 contacts sync opt-in. */
@RunWith(RobolectricTestRunner.class)
public class SingleActivityLoginTest {
  /**
   * Rule whose server each test seeds with users and then asks for the provisioning or texted
   * codes it issued.
   */
  @Rule public LocalProvider provider = new LocalProvider();

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void polishPhone() {
    // Runs before every test, so the Polish SIM country is in place before any number field is
    // read.
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("pl");
  }

  /**
   * Polls until the activity has started something, then takes that intent off the shadow's queue
   * with getNextStartedActivity, so a later call sees only a newer start.
   */
  private static Intent nextScreen(Activity activity) {
    waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void provisioningCodeSignsInThenContactsSyncIsOffered() {
    provider.server.addUser("davidjones", "pw1", "48600100400");
    SingleActivityLogin login = Robolectric.buildActivity(SingleActivityLogin.class).setup().get();
    // Without the EXTRA_START_FRAGMENT extra the content slot holds a ProvisioningFragment, as the
    // cast requires.
    ProvisioningFragment form = (ProvisioningFragment) login.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    // An empty input is rejected on the spot, so the "miss" error is asserted without waiting.
    form.passButton.performClick();
    assertEquals(login.getString(R.string.registration_provisioning_miss), form.provisioningInput.getError().toString());
    form.provisioningInput.setText("12345");
    form.passButton.performClick();
    // The wrong code "12345" is only rejected after the server answers, so this polls;
    // contentEquals is used because getError returns a CharSequence.
    waitUntil(() -> form.provisioningInput.getError() != null
        && login.getString(R.string.registration_provisioning_error).contentEquals(form.provisioningInput.getError()));

    // The real code issued for "davidjones" now succeeds where "12345" failed.
    form.provisioningInput.setText(provider.server.provisioningCode("davidjones"));
    form.passButton.performClick();
    Intent next = nextScreen(login);
    assertEquals(SynchronizationOptionsActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("davidjones", SettingsManagerImpl.getInstance().getUserName());
    assertEquals("48600100400", SettingsManagerImpl.getInstance().getRegistrationUsername());

    // Built from the started intent so the sync screen receives whatever extras the log-in screen
    // put on it.
    SynchronizationOptionsActivity sync = Robolectric.buildActivity(SynchronizationOptionsActivity.class, next).setup().get();
    sync.findViewById(R.id.button_ok).performClick();
    Account account = AppAccountAuthenticator.getAccount(app);
    // Confirming stores the string "true" as user data on the Android account, not as a boolean.
    assertEquals("true", AccountManager.get(app).getUserData(account, "contacts_sync_upload_contact_enable"));
    assertEquals(Main.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aProvisioningReplyWithoutAServerKeepsTheServer() {
    // Read before the reply is handled, so any change to the URL would show up in the comparison.
    String server = VippieApplication.getAppState().baseUrl;
    // The reply carries only an account object with a user name and password, and no server entry;
    // the second argument is null.
    new ProvisioningAction("12345").getActionResponse("{\"account\":{\"username\":\"davidjones\",\"password\":\"pw1\"}}", null);
    assertEquals(server, VippieApplication.getAppState().baseUrl);
    // Both the in-memory app state and the persisted "web_server_url" setting must still hold the
    // earlier URL.
    assertEquals(server, SettingsManagerImpl.getInstance().settingsStore.settings.get("web_server_url").value);
  }

  @Test
  public void numberLogInContinuesWithTheTextedCode() {
    provider.server.addUser("erinsmith", "pw2", "48600100500");
    // typing a number fills in this phone's own number
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+48600100500");
    // Start fragment 1 opens RegistrationLoginFragment instead of provisioning, as the cast below
    // requires.
    Intent intent = new Intent(app, SingleActivityLogin.class).putExtra("EXTRA_START_FRAGMENT", 1);
    SingleActivityLogin login = Robolectric.buildActivity(SingleActivityLogin.class, intent).setup().get();
    RegistrationLoginFragment form = (RegistrationLoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    form.emailField.setText("6");
    // Example: the line number "+48600100500" with SIM country "pl" is shown as "600100500",
    // without the 48 country prefix.
    assertEquals("600100500", form.emailField.getText().toString());
    form.loginButton.performClick();
    Intent next = nextScreen(login);
    assertEquals(SingleActivityRegistration.class.getName(), next.getComponent().getClassName());

    SingleActivityRegistration registration = Robolectric.buildActivity(SingleActivityRegistration.class, next).setup().get();
    RegistrationFragment number = registration.numberFragment;
    // The server files the texted code under the full number with its 48 prefix, not under the
    // digits shown in the field.
    String code = provider.server.codeSentTo("48600100500");
    assertNotNull(code);
    number.verificationCodeField.setText(code);
    number.sendCodeButton.performClick();
    // Advances the main looper's clock by one second so that delayed work posted after the code is
    // sent runs before the next screen is awaited.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(SynchronizationOptionsActivity.class.getName(), nextScreen(registration).getComponent().getClassName());
    assertEquals("erinsmith", SettingsManagerImpl.getInstance().getUserName());
    // A created Android account shows that the sign-in completed, beyond the stored user name.
    assertNotNull(AppAccountAuthenticator.getAccount(app));
  }
}
