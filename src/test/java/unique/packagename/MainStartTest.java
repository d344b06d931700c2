package unique.packagename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import provider.LocalProvider;
import provider.SystemContacts;
import unique.packagename.host.SystemAccountManager;
import unique.packagename.registration.WelcomeActivity;
import unique.packagename.settings.SettingsActivity;

/** A1: the app starts and Main, with no account, routes to the welcome screen; with one, follows a link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemAccountManager.class)
public class MainStartTest {
  /**
   * Local server on which the signed-in test creates its user.
   */
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void withoutAccountMainOpensWelcome() {
    assertEquals(VippieApplication.class, RuntimeEnvironment.getApplication().getClass());
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    // Five seconds of main-looper time run first, so that any posted or delayed start has happened
    // before the started intent is read.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
    Intent next = shadowOf(main).getNextStartedActivity();
    assertNotNull(next);
    assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void withAccountAVippieLinkOpensItsScreen() {
    SystemContacts.signIn(provider.server, "alice", "secret", "48500100200");
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("vippie://settings"));
    Main main = Robolectric.buildActivity(Main.class, link).setup().get();
    // getNextStartedActivity removes each intent it returns, so the loop steps past any screen
    // started before SettingsActivity and ends once that one appears.
    LocalProvider.waitUntil(() -> {
      Intent next = shadowOf(main).getNextStartedActivity();
      return next != null && SettingsActivity.class.getName().equals(next.getComponent().getClassName());
    });
  }
}
