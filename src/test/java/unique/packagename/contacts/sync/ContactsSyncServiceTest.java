/*
 * Runs the contacts sync adapter against a phone book seeded through SystemContacts, with the
 * signed-in user and one other user on the rule's server. The first test checks that only the
 * phone-book contact whose number matches a server user gets a visible phone and can be found by
 * that user's login. It also checks the has_new_contacts flag and the final broadcast. The second
 * test checks that, with upload turned off, one empty upload is recorded and no raw contacts are
 * written under the app's account type.
 */
package unique.packagename.contacts.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.provider.ContactsContract;
import app.account.AppAccountAuthenticator;
import app.contacts.sync2.ContactsSyncAdapter;
import app.contacts.ui.ContactsDao;
import app.device.CommonUtils;
import com.jalvatra.contacts.Contact;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import provider.SystemContacts;

/** E6: the contacts sync uploads the phone book, and the provider's buddies become app contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncServiceTest {
  @Rule public LocalProvider provider = new LocalProvider();
  SystemContacts contacts;
  Application app;
  Account account;

  /**
   * Runs before each test: installs the phone book, signs in, adds the second server user and
   * reads the app account that sign-in created.
   */
  @Before
  public void signIn() {
    app = RuntimeEnvironment.getApplication();
    contacts = SystemContacts.install();
    SystemContacts.signIn(provider.server, "ann", "secret", "+48500100200");
    provider.server.addUser("bob", "pw", "+48500100300");
    account = AppAccountAuthenticator.getAccount(app);
  }

  @Test
  public void phoneBookFriendOnTheProviderBecomesBuddy() {
    long bob = contacts.addContact("Bob", false, "+48 500 100 300");
    long carol = contacts.addContact("Carol", false, "+48 600 700 800");

    // After the service is set up, the adapter is read from its static syncAdapter field and
    // onPerformSync is called directly, so no system-scheduled sync is needed.
    Robolectric.setupService(ContactsSyncService.class);
    ContactsSyncService.syncAdapter.onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());

    ContactsDao dao = CommonUtils.contactLookup;
    Contact found = dao.getContactById(bob);
    assertEquals("Bob", found.name);
    assertNotNull(found.getFirstVisiblePhone());
    // The contact with no matching server user gets no visible phone, so visibility follows the
    // server match.
    assertEquals(null, dao.getContactById(carol).getFirstVisiblePhone());
    // An incoming event names the sender by login: the buddy's app row finds the contact.
    assertEquals(bob, dao.getContactByPhone("bob", null, true).id);
    assertEquals("true", AccountManager.get(app).getUserData(account, "has_new_contacts"));
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    // The last broadcast sent must carry "ok" under the sync extra.
    assertEquals("ok", sent.get(sent.size() - 1).getStringExtra("com.cloudphone.xwebphone.CONTACTS_SYNC"));
  }

  @Test
  public void uploadTurnedOffSendsOneEmptyList() {
    AccountManager am = AccountManager.get(app);
    am.setUserData(account, "contacts_sync_upload_contact_enable", "false");
    // The flag starts false so the test can see the adapter set it to true.
    am.setUserData(account, "is_uploaded_empty_contact_list", "false");
    contacts.addContact("Bob", false, "+48 500 100 300");

    // A new adapter built with a true argument is used here instead of the service's static one.
    new ContactsSyncAdapter(app, true).onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());

    assertEquals("true", am.getUserData(account, "is_uploaded_empty_contact_list"));
    // moveToFirst is false on an empty result, so this asserts that no raw contact row has the
    // app's account type.
    assertFalse(contacts.db.rawQuery("SELECT 1 FROM raw_contacts WHERE account_type = ?", new String[] {account.type}).moveToFirst());
  }
}
