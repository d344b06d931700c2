/*
 * Walks from a buddy's contact screen to the custom notifications screen. It checks that turning
 * custom notifications on enables the message tone setting, is stored in the policy store, and
 * creates a notification channel named after the contact. The intent queued by the contact
 * screen's option is reused to build the second screen, so the policy lookup values it carries are
 * also the ones used to read the stored policy.
 */
package unique.packagename.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import app.policy.PolicyStore;
import com.cloudphone.xwebphone.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import provider.SystemContacts;
import unique.packagename.features.policies.Policy;

/** E8: custom notifications turned on for one contact are stored and get the contact's own channel. */
@RunWith(RobolectricTestRunner.class)
public class CustomNotificationsActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void customNotificationsForBuddyAreSavedWithOwnChannel() {
    long bob = SystemContacts.annWithBuddyBob(provider.server);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class);
    intent.putExtra("EXTRA_CONTACT_ID", bob);
    ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, intent).setup().get();
    info.findViewById(R.id.contact_info_options_custom_notifacations).performClick();
    // getNextStartedActivity only returns the intent the click queued; nothing is launched, so the
    // next screen is built from it explicitly.
    Intent opened = shadowOf(info).getNextStartedActivity();

    CustomNotificationsActivity screen = Robolectric.buildActivity(CustomNotificationsActivity.class, opened).setup().get();
    assertFalse(screen.messageTonePreference.isEnabled());
    // Clicking row 0 turns custom notifications on, which shows as the tone setting going from
    // disabled to enabled.
    screen.getListView().performItemClick(null, 0, 0);
    assertTrue(screen.messageTonePreference.isEnabled());
    // The policy is read only after finish, so the checks below cover what has been stored by the
    // time the screen finishes.
    screen.finish();

    Policy saved = new PolicyStore().getPolicyForValues(opened.getParcelableExtra("policy_fetch_values"));
    assertTrue(saved.enableCustomNotification);
    NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
    // The channel is looked up by the id held in the saved policy; if no channel has that id, the
    // lookup returns null and this line throws.
    assertEquals("Bob", nm.getNotificationChannel(saved.messageNotificationId).getName().toString());
  }
}
