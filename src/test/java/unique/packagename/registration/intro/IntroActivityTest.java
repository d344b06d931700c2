/*
 * Checks that the first start of Main after signing in opens IntroActivity, that leaving it with
 * back stores "was_intro" and returns to Main, and that a second Main then goes on to
 * TabsFragmentActivity. SystemContacts.signIn sets up the account on the rule's server before Main
 * is built.
 */
package unique.packagename.registration.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import app.account2.SettingsManagerImpl;
import provider.LocalProvider;
import provider.SystemContacts;
import unique.packagename.Main;
import unique.packagename.tabs.TabsFragmentActivity;

/** B7: after signing in, the first start shows the intro once; leaving it goes on to the tabs. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  /**
   * Polls up to 300 times, idling the main looper and sleeping 20 ms between checks, so about six
   * seconds in all. It then removes and returns the started intent, which is null if nothing
   * started; the caller then fails on getComponent.
   */
  private static Intent next(Activity activity) throws InterruptedException {
    for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void firstStartShowsTheIntroOnce() throws Exception {
    SystemContacts.signIn(provider.server, "ivyreed", "pw1", "48600101000");

    Main main = Robolectric.buildActivity(Main.class).setup().get();
    Intent intro = next(main);
    assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
    IntroActivity page = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
    page.onBackPressed();
    // The intro counts as seen once back is pressed, before Main is shown again.
    assertTrue(SettingsManagerImpl.getInstance().settingsStore.settings.get("was_intro").getBoolean());
    Intent back = shadowOf(page).getNextStartedActivity();
    assertEquals(Main.class.getName(), back.getComponent().getClassName());

    // The second Main is built from the intent the intro started, so it sees the same extras.
    Main again = Robolectric.buildActivity(Main.class, back).setup().get();
    assertEquals(TabsFragmentActivity.class.getName(), next(again).getComponent().getClassName());
  }
}
