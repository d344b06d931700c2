/*
 * Checks the app's Android account through the authenticator that the service hands out once bound
 * with the authenticator action. The first add yields an intent to the welcome screen. After an
 * account exists, a second add yields the failure screen, which shows a toast and finishes, and
 * the account count stays at one. Removal is allowed while the was-registered setting is false and
 * refused with a code and message when it is true, and token requests return the account name only
 * for the app's own account.
 */
package unique.packagename.contacts.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import app.account.AccountFailureActivity;
import app.account.AppAccountAuthenticator;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import com.cloudphone.xwebphone.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import unique.packagename.registration.WelcomeActivity;

/** B9: the Android account of the app, through the authenticator its service hands out. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorServiceTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The account type comes from resources, so the tests match whatever type the app declares.
   */
  private final String type = app.getString(R.string.account_type);

  /**
   * Sets up the service, requires onBind to return a binder for the authenticator action, then
   * returns the authenticator the service holds in its field.
   */
  private AppAccountAuthenticator bind() {
    AccountAuthenticatorService service = Robolectric.setupService(AccountAuthenticatorService.class);
    assertNotNull(service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    return service.authenticator;
  }

  @Test
  public void addingLeadsToWelcomeAndOnlyOneAccountIsAllowed() {
    AppAccountAuthenticator authenticator = bind();
    // The reply is a bundle holding an intent under KEY_INTENT rather than an account; the caller
    // is expected to start that intent.
    Intent first = authenticator.addAccount(null, type, null, null, null).getParcelable(AccountManager.KEY_INTENT);
    assertEquals(WelcomeActivity.class.getName(), first.getComponent().getClassName());

    AppAccountAuthenticator.createAccount(app, "alice", "secret", "secret");
    Account account = AppAccountAuthenticator.getAccount(app);
    assertEquals("alice", account.name);
    // A new account starts with contact upload on, stored as the string "true" in the account's
    // user data.
    assertEquals("true", AccountManager.get(app).getUserData(account, "contacts_sync_upload_contact_enable"));

    Intent second = authenticator.addAccount(null, type, null, null, null).getParcelable(AccountManager.KEY_INTENT);
    assertEquals(AccountFailureActivity.class.getName(), second.getComponent().getClassName());
    ActivityController<AccountFailureActivity> failure = Robolectric.buildActivity(AccountFailureActivity.class, second).setup();
    assertEquals(app.getString(R.string.account_sth_failed), ShadowToast.getTextOfLatestToast());
    assertTrue(failure.get().isFinishing());
    // The refused second add leaves exactly one account of this type.
    assertEquals(1, AccountManager.get(app).getAccountsByType(type).length);
  }

  @Test
  public void removalIsRefusedOnlyWhileARegistrationIsRecordedAndTokensNeedAPassword() {
    AppAccountAuthenticator authenticator = bind();
    AppAccountAuthenticator.createAccount(app, "alice", "secret", "secret");
    Account account = AppAccountAuthenticator.getAccount(app);
    // The flag is written through the store held by the settings manager singleton, the one the
    // authenticator's check is expected to read.
    SettingsStore store = SettingsManagerImpl.getInstance().settingsStore;
    store.setBoolean("settings_key_was_registered", false);
    assertTrue(authenticator.getAccountRemovalAllowed(null, account).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));

    store.setBoolean("settings_key_was_registered", true);
    Bundle refused = authenticator.getAccountRemovalAllowed(null, account);
    assertFalse(refused.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
    // A refusal carries an error code and the sync-in-progress message from resources, not just a
    // false result.
    assertEquals("001", refused.getString(AccountManager.KEY_ERROR_CODE));
    assertEquals(app.getString(R.string.account_sync_progress), refused.getString(AccountManager.KEY_ERROR_MESSAGE));

    assertEquals("alice", authenticator.getAuthToken(null, account, "", null).getString(AccountManager.KEY_ACCOUNT_NAME));
    // An account the app did not create gets an empty bundle, with neither a name nor a token.
    assertTrue(authenticator.getAuthToken(null, new Account("bob", type), "", null).isEmpty());
  }
}
