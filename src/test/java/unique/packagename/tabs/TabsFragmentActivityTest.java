package unique.packagename.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.cloudphone.xwebphone.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import provider.LocalProvider;
import provider.SystemContacts;
import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsActivity;

/** A2: the tabs screen with its drawer, and the version check that may ask for an update. */
@RunWith(RobolectricTestRunner.class)
public class TabsFragmentActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void signedIn() {
    SystemContacts.signIn(provider.server, "alice", "secret", "48500100200");
    VippieApplication.setExiting(false);
  }

  private TabsFragmentActivity open(TabsFragmentActivity.Tabs tab) {
    TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class,
        TabsFragmentActivity.createIntent(app, tab, 0)).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return tabs;
  }

  private static View withText(View view, String text) {
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = withText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static AlertDialog versionDialog() throws InterruptedException {
    for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  @Test
  public void opensOnTheAskedTabAndTheDrawerOpensSettings() {
    TabsFragmentActivity tabs = open(TabsFragmentActivity.Tabs.TAB_CALLSLOG);
    assertEquals(3, tabs.pagerAdapter.getCount());
    assertEquals(2, tabs.viewPager.getCurrentItem());
    assertEquals(app.getString(R.string.calls_log_title), tabs.pagerAdapter.getPageTitle(2));

    tabs.drawerLayout.openDrawer(tabs.leftDrawerView, false);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(app.getString(R.string.more_menu), tabs.getSupportActionBar().getTitle().toString());
    tabs.onBackPressed();
    assertFalse(tabs.isFinishing());

    View drawer = tabs.drawerFragment.getView();
    assertNotNull(withText(drawer, app.getString(R.string.more_roaming_free)));
    View settings = withText(drawer, app.getString(R.string.more_settings));
    ((View) settings.getParent()).performClick();
    assertEquals(SettingsActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aVersionBelowTheMinimumMustBeUpdated() throws Exception {
    provider.server.minVersion = "1.0.1"; // the app is 1.0: its missing third part counts as 0
    provider.server.releaseNotes = "Faster calls";
    open(TabsFragmentActivity.Tabs.TAB_CONTACTS);
    AlertDialog dialog = versionDialog();
    assertNotNull(dialog);
    assertTrue(dialog.isShowing());
    assertNotNull(withText(dialog.getWindow().getDecorView(), app.getString(R.string.hello_title_obligatory)));
    TextView message = dialog.findViewById(android.R.id.message);
    assertEquals(app.getString(R.string.hello_message_obligatory) + "\nFaster calls", message.getText().toString());
    dialog.onBackPressed();
    assertTrue(dialog.isShowing());
  }

  @Test
  public void aNewerVersionIsOfferedAndUpdateOpensTheStore() throws Exception {
    provider.server.currentVersion = "99.0";
    TabsFragmentActivity tabs = open(TabsFragmentActivity.Tabs.TAB_CONTACTS);
    AlertDialog dialog = versionDialog();
    assertNotNull(withText(dialog.getWindow().getDecorView(), app.getString(R.string.hello_title_optional)));
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent store = shadowOf(tabs).getNextStartedActivity();
    assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    assertFalse(tabs.isFinishing());
  }

  @Test
  public void equalVersionsAndALongerLocalVersionAreNotOlder() {
    assertFalse(TabsFragmentActivity.isOlderVersion(null, new String[] {"1", "0"}, new String[] {"1", "0"}));
    assertFalse(TabsFragmentActivity.isOlderVersion(null, new String[] {"1", "0", "1"}, new String[] {"1", "0"}));
  }
}
