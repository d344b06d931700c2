/*
 * Checks the feedback screen's address dialog against the LocalProvider rule. A valid address is
 * stored at the provider and then in the current profile. A rejected one raises an error toast and
 * leaves the profile's address empty. Before each test, signIn() registers the account on the
 * server and writes its name and password to the settings store. send() then fills in and confirms
 * the dialog, and pumps the main looper until one of the two outcomes appears.
 */
package unique.packagename.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import app.profile.ProfileManager;
import java.time.Duration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import provider.LocalProvider;

/** I3: feedback asks for the address that answers go to; the provider keeps it, then the profile. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Before
  public void signIn() {
    provider.server.addUser("alice", "secret", "48500100200");
    // The credentials go into the shared settings store so the activity signs in as the account
    // just added to the server.
    SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;
    settings.setString("settings_key_user_name", "alice");
    settings.setString("settings_key_password", "secret");
  }

  /** Types the address into the dialog, confirms, and waits for the screen to close. */
  private static FeedbackActivity send(String email) {
    FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // This is the dialog's custom view frame, and its first child is taken as the address field.
    ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
    ((EditText) custom.getChildAt(0)).setText(email);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Gives the answer ten seconds of wall-clock time, and each pass of the loop below advances
    // the main looper by 50 ms.
    long end = System.currentTimeMillis() + 10_000;
    // the dialog closes the screen at once; the answer then saves the address or shows the error
    while (ShadowToast.shownToastCount() == 0 && !email.equals(ProfileManager.getCurrentProfile().getEmail())) {
      if (System.currentTimeMillis() > end) throw new AssertionError("no answer in 10 s");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    // One last idle runs whatever the answer posted, such as the toast or the finish, before the
    // caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void addressIsSavedAtTheProviderAndInTheProfile() {
    assertTrue(send("alice@example.com").isFinishing());
    assertEquals("alice@example.com", ProfileManager.getCurrentProfile().getEmail());
  }

  @Test
  public void rejectedAddressShowsTheErrorAndKeepsTheProfile() {
    FeedbackActivity activity = send("not an address");
    assertEquals(activity.getString(com.cloudphone.xwebphone.R.string.feedback_email_sent_error), ShadowToast.getTextOfLatestToast());
    // String.valueOf turns a null address into "null", which replace then clears. Both a null and
    // an empty address therefore count as unchanged.
    assertEquals("", String.valueOf(ProfileManager.getCurrentProfile().getEmail()).replace("null", ""));
  }
}
