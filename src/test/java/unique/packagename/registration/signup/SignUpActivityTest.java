/*
 * Exercises SignUpActivity's flows against the rule's server. Sign-up by phone number rejects a
 * wrong code, then accepts a code delivered by a requested call. Log-in by username fails with a
 * wrong password, then succeeds. Sign-up by username and e-mail stays inactive until the e-mailed
 * link is opened through Main, after which the user logs in on SingleActivityLogin. The helpers
 * open the activity at a chosen start fragment, idle the main looper before reading the fragment
 * in contentFragment, and look for a started Main without consuming it, so waitUntil can poll them
 * repeatedly.
 */
package unique.packagename.registration.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static provider.LocalProvider.waitUntil;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import app.account.AppAccountAuthenticator;
import app.account2.SettingsManagerImpl;
import app.registration.login.RegistrationLoginFragment;
import app.registration.ui.LogInByUsernameFragment;
import app.registration.ui.SignUpByNumberFragment;
import app.registration.ui.SignUpByUsernameFragment;
import app.registration.ui.SignUpCodeFragment;
import com.cloudphone.xwebphone.R;
import java.time.Duration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import provider.LocalProvider;
import unique.packagename.Main;
import unique.packagename.registration.contactsSynchronization.SynchronizationOptionsActivity;
import unique.packagename.registration.fragment.SingleActivityLogin;

/** B2 sign up by number, B3 log in by username, B4 sign up by username and e-mail (B5 activation link). */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void polishPhone() {
    // Sets the SIM country before each test; the first test expects the country spinner to
    // preselect this "pl" value.
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("pl");
  }

  /**
   * Idles first so pending fragment transactions are committed before the lookup; returns null
   * when nothing is shown.
   */
  private static Fragment shown(SignUpActivity activity) {
    shadowOf(Looper.getMainLooper()).idle();
    return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
  }

  /**
   * Uses peek rather than get, so repeated polls do not consume the intent; it returns null when
   * nothing started, the intent has no component or it targets another class.
   */
  private static Intent startedMain(Activity activity) {
    Intent next = shadowOf(activity).peekNextStartedActivity();
    return next != null && next.getComponent() != null
        && Main.class.getName().equals(next.getComponent().getClassName()) ? next : null;
  }

  /** Types the code a user got into the code screen; four digits send it (after the pin animation and the app's 1 s delay). */
  private static void typeCode(SignUpActivity activity, String code) {
    // Throws ClassCastException if the code screen is not the one showing.
    SignUpCodeFragment entry = (SignUpCodeFragment) shown(activity);
    entry.pinEntry.setText(code);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
  }

  /**
   * Start fragment 0 opens SignUpByNumberFragment and 1 opens LogInByUsernameFragment, as the
   * casts in the tests show.
   */
  private SignUpActivity open(int startFragment) {
    Intent intent = new Intent(app, SignUpActivity.class).putExtra("EXTRA_START_FRAGMENT", startFragment);
    return Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
  }

  @Test
  public void signUpByNumberWithTheTextedThenTheCalledCode() {
    SignUpActivity activity = open(0);
    SignUpByNumberFragment number = (SignUpByNumberFragment) shown(activity);
    assertEquals("pl", number.countryAdapter.getIsoAt(number.countrySpinner.getSelectedItemPosition()));
    // The spaces and leading zero are dropped: "0600 100 200" reaches the server as "48600100200",
    // the key the code is looked up under below.
    number.phoneNumberInput.setText("0600 100 200");
    activity.findViewById(R.id.button_continue).performClick();
    waitUntil(() -> shown(activity) instanceof SignUpCodeFragment);
    String texted = provider.server.codeSentTo("48600100200");
    assertNotNull(texted);

    // Always sends a code that differs from the texted one: "1111" if the texted code is "0000",
    // otherwise "0000".
    typeCode(activity, texted.equals("0000") ? "1111" : "0000");
    waitUntil(() -> ShadowToast.showedToast(activity.getString(R.string.registration_wrong_authorisation_code)));

    activity.findViewById(R.id.request_a_call).performClick();
    // The call delivers a fresh code; its arrival is detected by the stored code no longer
    // equalling the texted one.
    waitUntil(() -> !texted.equals(provider.server.codeSentTo("48600100200")));
    typeCode(activity, provider.server.codeSentTo("48600100200"));
    waitUntil(() -> startedMain(activity) != null);

    assertNotNull(AppAccountAuthenticator.getAccount(app));
    SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
    assertEquals("48600100200", settings.getRegistrationUsername());
    // No user name is typed in this flow, so only its length is checked.
    assertTrue(settings.getUserName().length() >= 7);
  }

  @Test
  public void logInByUsername() {
    provider.server.addUser("bob", "secret", "48600100300");
    SignUpActivity activity = open(1);
    LogInByUsernameFragment login = (LogInByUsernameFragment) shown(activity);
    // Typed as "Bob" although the user was added as "bob"; the stored user name below is still
    // "bob".
    login.usernameInput.setText("Bob");
    login.passwordInput.setText("wrong");
    activity.findViewById(R.id.button_continue).performClick();
    waitUntil(() -> ShadowToast.showedToast(activity.getString(R.string.registration_wrong_user_pass)));
    // A failed log-in leaves no Android account behind.
    assertNull(AppAccountAuthenticator.getAccount(app));

    login.passwordInput.setText("secret");
    activity.findViewById(R.id.button_continue).performClick();
    waitUntil(() -> startedMain(activity) != null);
    assertEquals("bob", SettingsManagerImpl.getInstance().getUserName());
    assertNotNull(AppAccountAuthenticator.getAccount(app));
  }

  @Test
  public void signUpByUsernameWaitsForTheActivationLink() {
    SignUpActivity activity = open(1);
    // Replaces the log-in screen with the username sign-up form.
    activity.showFragment(new SignUpByUsernameFragment(), false);
    SignUpByUsernameFragment form = (SignUpByUsernameFragment) shown(activity);
    form.usernameInput.setText("caroline");
    form.passwordInput.setText("Secret123");
    // The confirmation differs from the password by one character.
    form.confirmPasswordInput.setText("Secret124");
    form.emailInput.setText("caroline@example.com");
    activity.findViewById(R.id.button_continue).performClick();
    // Checked without waiting, so the mismatch is reported straight away.
    assertTrue(ShadowToast.showedToast(activity.getString(R.string.registration_password_not_match)));

    form.confirmPasswordInput.setText("Secret123");
    activity.findViewById(R.id.button_continue).performClick();
    // The confirmation dialog appears only after the server has accepted the sign-up, so this
    // polls for it.
    waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    assertNotNull(provider.server.codeSentTo("caroline@example.com"));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

    // the log-in screen comes back filled in; until the link is opened the account is not active
    LogInByUsernameFragment login = (LogInByUsernameFragment) shown(activity);
    // The user name from the sign-up form is carried over to the log-in screen.
    assertEquals("caroline", login.usernameInput.getText().toString());
    activity.findViewById(R.id.button_continue).performClick();
    // Before activation the server refuses the log-in with a "not activated" message and no
    // account is created.
    waitUntil(() -> ShadowToast.showedToast(activity.getString(R.string.registration_not_activated)));
    assertNull(AppAccountAuthenticator.getAccount(app));

    // the e-mail's link opens the app, which activates the account; then the user logs in
    Uri link = Uri.parse("vippie://login?code=" + provider.server.codeSentTo("caroline@example.com"));
    Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // Main hands the link on to SingleActivityLogin rather than showing it itself.
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(SingleActivityLogin.class.getName(), next.getComponent().getClassName());
    SingleActivityLogin screen = Robolectric.buildActivity(SingleActivityLogin.class, next).setup().get();
    waitUntil(() -> ShadowToast.showedToast(screen.getString(R.string.registration_activated_with_link)));
    RegistrationLoginFragment form2 = (RegistrationLoginFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    // The second log-in uses the e-mail address, not the user name.
    form2.emailField.setText("caroline@example.com");
    form2.passwordField.setText("Secret123");
    form2.loginButton.performClick();
    waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
    assertEquals(SynchronizationOptionsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    // Logging in by e-mail still stores the user name "caroline".
    assertEquals("caroline", SettingsManagerImpl.getInstance().getUserName());
    assertNotNull(AppAccountAuthenticator.getAccount(app));
  }
}
