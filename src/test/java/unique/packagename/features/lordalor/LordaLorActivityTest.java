/*
 * Drives the invite screen end to end against the local server held by the rule. Each test starts
 * from the activity built in open(), after alice's credentials are stored. pickAfterClick is
 * shared: it clicks a view, checks that a contact pick from ContactsFragmentActivity was started,
 * answers with a SipUri, and returns the next intent the screen starts. The invite test follows
 * Facebook, SMS and e-mail. The recommendation test polls the server until it records who invited
 * alice. The Twitter test confirms a dialog before the tweet screen opens.
 */
package unique.packagename.features.lordalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import com.cloudphone.xwebphone.R;
import com.facebook.FacebookActivity;
import com.jalvatra.sip.SipUri;
import java.time.Duration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import provider.LocalProvider;
import unique.packagename.contacts.ContactsFragmentActivity;

/** E10: invite friends by Facebook share, SMS and e-mail, and tell the provider who invited you (/reco.ashx). */
@RunWith(RobolectricTestRunner.class)
public class LordaLorActivityTest {
  /**
   * The rule runs a local server for each test; tests add users to provider.server and later read
   * back what the app sent it.
   */
  @Rule public LocalProvider provider = new LocalProvider();
  private LordaLorActivity activity;

  @Before
  public void open() {
    // The user must exist on the server and be stored in settings before the activity is built, or
    // its requests would go out unsigned.
    provider.server.addUser("alice", "secret", "48500100200");
    SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;
    settings.setString("settings_key_user_name", "alice");
    settings.setString("settings_key_password", "secret");
    activity = Robolectric.buildActivity(LordaLorActivity.class).setup().get();
  }

  /** Clicks a view, answers the contact pick it starts with number, and returns what follows. */
  private Intent pickAfterClick(int view, String number) {
    activity.findViewById(view).performClick();
    // The click must start a contact pick for result; any other target fails the assertion below.
    ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(ContactsFragmentActivity.class.getName(), pick.intent.getComponent().getClassName());
    // The pick is answered with a SipUri under "uri" with RESULT_OK, as the contacts screen would
    // return it.
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
        new Intent().putExtra("uri", new SipUri(number, false)));
    // Whatever the screen starts after receiving the contact, or null if it starts nothing.
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void shareOpensTheFacebookDialogThenSmsAndEmailInvitesCarryTheInviteText() {
    // A device grants the manifest's INTERNET at install and creates the app's content providers
    // (the SDK's init provider) as it starts the app; Robolectric does neither.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    RuntimeEnvironment.getApplication().getContentResolver()
        .acquireContentProviderClient("com.cloudphone.xwebphone.FacebookInitProvider").close();
    // Facebook share only opens FacebookActivity once the permission and init provider above are
    // in place.
    activity.findViewById(R.id.tell_facebook).performClick();
    assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    Intent sms = pickAfterClick(R.id.tell_sms, "48500300400");
    assertEquals(Intent.ACTION_SENDTO, sms.getAction());
    // The SMS target is "smsto:" followed by the picked number exactly as given, e.g.
    // "smsto:48500300400".
    assertEquals("smsto:48500300400", sms.getDataString());
    assertTrue(sms.getStringExtra("sms_body").length() > 0);

    activity.findViewById(R.id.tell_mail).performClick();
    // The started intent wraps the real mail intent in EXTRA_INTENT, so it is unwrapped before
    // checking.
    Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertTrue(mail.getDataString().startsWith("mailto:?subject="));
  }

  @Test
  public void whoInvitedYouIsToldToTheProvider() {
    assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.tell_who_invites).getVisibility());
    pickAfterClick(R.id.tell_who_invites, "48500300400");
    // The report reaches the server asynchronously, so the loop idles the main looper 50 ms per
    // round to let callbacks run, and fails after 10 s.
    long end = System.currentTimeMillis() + 10_000;
    while (provider.server.invitedBy("alice") == null) {
      if (System.currentTimeMillis() > end) throw new AssertionError("no recommendation in 10 s");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    // Non-digits are stripped and only the suffix compared, so "+48 500 300 400" or "48500300400"
    // both pass.
    assertTrue(provider.server.invitedBy("alice").replaceAll("\\D", "").endsWith("500300400"));
  }

  @Test
  public void tweetAsksThenOpensTheTweetScreen() {
    activity.findViewById(R.id.tell_twitter).performClick();
    // The Twitter click first shows an AlertDialog; only its positive button leads on.
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling runs the work the positive button posts, so the tweet screen's start is recorded.
    shadowOf(Looper.getMainLooper()).idle();
    Intent tweet = shadowOf(activity).getNextStartedActivity();
    assertEquals(Tweet.class.getName(), tweet.getComponent().getClassName());
    assertTrue(tweet.getStringExtra("EXTRA_MESSAGE").length() > 0);
  }
}
