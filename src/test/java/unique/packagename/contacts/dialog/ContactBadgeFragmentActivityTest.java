/*
 * Checks that a buddy's badge shows the contact's name and three actions, which open the chat, a
 * call and the contact screen in that order. The badge intent is built the way the contacts list
 * avatar builds it: from the contact read through the app's contact lookup and the formatted URI
 * of its first visible phone.
 */
package unique.packagename.contacts.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.device.CommonUtils;
import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import provider.SystemContacts;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.messages.MessagesFragmentActivity;

/** E4: a buddy's badge shows the name and offers chat, call and the contact's screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactBadgeFragmentActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void badgeActionsChatCallAndInfo() {
    long bob = SystemContacts.annWithBuddyBob(provider.server);
    // As the contacts list's avatar does.
    Contact contact = CommonUtils.contactLookup.getContactById(bob);
    Intent badge = ContactBadgeFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
        contact.getFirstVisiblePhone().getFormattedUri(), contact);

    String[] expected = {MessagesFragmentActivity.class.getName(), CallActivity.class.getName(), ContactInfoActivity.class.getName()};
    // A fresh badge is built on each pass because clicking an action may finish it; index i picks
    // both the child to click and the screen expected.
    for (int i = 0; i < expected.length; i++) {
      ContactBadgeFragmentActivity shown = Robolectric.buildActivity(ContactBadgeFragmentActivity.class, badge).setup().get();
      assertEquals("Bob", ((TextView) shown.findViewById(R.id.details_dialog_name)).getText().toString());
      LinearLayout actions = shown.findViewById(R.id.details_dialog_actions);
      assertEquals(3, actions.getChildCount());
      actions.getChildAt(i).performClick();
      // The next started intent is read from the application's shadow rather than from the badge's
      // own shadow.
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(expected[i], next.getComponent().getClassName());
      // The chat and call actions, indexes 0 and 1, must close the badge; finishing is not checked
      // for the contact-screen action.
      if (i < 2) assertTrue(shown.isFinishing());
    }
  }
}
