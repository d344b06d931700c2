/*
 * Builds CallthroughActivity and checks that its options start disabled. Ticking the enable box
 * enables the pause spinner and number field and stores "settings_key_callthru_enabled". The test
 * then picks a pause and a number, takes the screen through its whole lifecycle and builds a new
 * one to confirm both choices come back.
 */
package unique.packagename.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.account2.SettingsManagerImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** I1: call-through: switching it on unlocks its choices, which are kept for the next visit. */
@RunWith(RobolectricTestRunner.class)
public class CallthroughActivityTest {

  @Test
  public void switchOnChoosePauseAndNumberThenReopen() {
    // The controller is kept so the lifecycle can be driven down to destroy later.
    ActivityController<CallthroughActivity> screen = Robolectric.buildActivity(CallthroughActivity.class).setup();
    CallthroughActivity activity = screen.get();
    assertFalse(activity.enableCheckbox.isChecked());
    assertFalse(activity.pauseSpinner.isEnabled());
    // each call mode has its own entry: VoIP, call-through and the mobile network
    assertNotEquals(activity.wifiSpinner.getAdapter().getItem(0), activity.wifiSpinner.getAdapter().getItem(2));

    activity.enableCheckbox.performClick();
    assertTrue(activity.pauseSpinner.isEnabled());
    assertTrue(activity.numberField.isEnabled());
    assertTrue(SettingsManagerImpl.getInstance().settingsStore.settings.get("settings_key_callthru_enabled").getBoolean());

    // Position 2 holds the label "3", as the check on the reopened screen shows.
    activity.pauseSpinner.setSelection(2);
    activity.numberField.setText("+48500100200");
    // Idles so that listeners posted to the main thread handle the selection and text before
    // teardown.
    shadowOf(Looper.getMainLooper()).idle();
    activity.finish();
    // Pausing, stopping and destroying make sure any saving done on those lifecycle steps has run
    // before reopening.
    screen.pause().stop().destroy();

    // A new instance shows the choices only if they were stored.
    CallthroughActivity again = Robolectric.buildActivity(CallthroughActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("3", again.pauseSpinner.getSelectedItem());
    assertEquals("+48500100200", again.numberField.getText().toString());
  }
}
