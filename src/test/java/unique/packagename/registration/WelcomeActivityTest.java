/*
 * Tests the welcome screen and the region screen it leads to. open builds the welcome screen and
 * idles the main looper, so work posted during setup is finished before any check. The first two
 * tests differ in whether READ_PHONE_STATE is granted before the screen opens. With it, accepting
 * the terms unlocks the phone and e-mail options, which start SignUpActivity with
 * EXTRA_START_FRAGMENT 0 and 1. Without it, a rationale text and dialog appear, and a granted
 * result unlocks the phone option. The third test stores a region and checks that a new region
 * screen starts at it.
 */
package unique.packagename.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import androidx.fragment.app.DialogFragment;
import app.account2.SettingsManagerImpl;
import com.cloudphone.xwebphone.R;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import provider.LocalProvider;
import unique.packagename.registration.signup.SignUpActivity;

/** B1 welcome (terms, permissions, phone or e-mail) and B7 region choice. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  private static WelcomeActivity open() {
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return welcome;
  }

  @Test
  public void termsThenPhoneOrEmailOpenSignUp() {
    // Granted before open, so the screen sees the permission from its first check.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    WelcomeActivity welcome = open();
    View phone = welcome.findViewById(R.id.phone_number);
    assertFalse("locked until the terms are accepted", phone.isEnabled());
    assertEquals("readable while locked", 1f, welcome.findViewById(R.id.email).getAlpha(), 0f);
    welcome.findViewById(R.id.checkBoxTerms).performClick();
    // checkedPerformClick only clicks a view that is shown and enabled, so this fails if the terms
    // click did not unlock the option.
    assertTrue(shadowOf(phone).checkedPerformClick());
    Intent next = shadowOf(welcome).getNextStartedActivity();
    assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
    // The default of -1 makes a missing extra fail the check instead of passing as 0.
    assertEquals(0, next.getIntExtra("EXTRA_START_FRAGMENT", -1));
    assertTrue(shadowOf((View) welcome.findViewById(R.id.email)).checkedPerformClick());
    assertEquals(1, shadowOf(welcome).getNextStartedActivity().getIntExtra("EXTRA_START_FRAGMENT", -1));
  }

  @Test
  public void withoutPhonePermissionTheRationaleAsksAndAGrantUnlocksThePhoneOption() {
    // No permission is granted here, so accepting the terms shows the rationale text.
    WelcomeActivity welcome = open();
    welcome.findViewById(R.id.checkBoxTerms).performClick();
    assertEquals(View.VISIBLE, welcome.findViewById(R.id.enable_phone_permission_text).getVisibility());
    // the phone option sends the user to the app's settings page while the permission is missing
    welcome.findViewById(R.id.phone_number).performClick();
    assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        shadowOf(welcome).getNextStartedActivity().getAction());

    DialogFragment rationale = (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("Rationale dialog");
    // The rationale dialog is looked up by its tag; its continue button leads to the permission
    // request checked next.
    rationale.getView().findViewById(R.id.button_continue).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
    assertNotNull(asked);
    assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));

    // The result array matches the request's length, with every entry denied except
    // READ_PHONE_STATE, so any other permission asked for alongside it stays refused.
    int[] results = new int[asked.requestedPermissions.length];
    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
    results[Arrays.asList(asked.requestedPermissions).indexOf(Manifest.permission.READ_PHONE_STATE)] = PackageManager.PERMISSION_GRANTED;
    // The grant is also made on the application so that a later permission check agrees with the
    // result passed in.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    assertEquals(View.GONE, welcome.findViewById(R.id.enable_phone_permission_text).getVisibility());
    welcome.findViewById(R.id.phone_number).performClick();
    assertEquals(SignUpActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void regionChoiceIsStored() {
    WelcomeActivity welcome = open();
    welcome.findViewById(R.id.welcome_region).performClick();
    Intent next = shadowOf(welcome).getNextStartedActivity();
    ChooseLocationActivity region = Robolectric.buildActivity(ChooseLocationActivity.class, next).setup().get();
    Spinner spinner = region.regionSpinner;
    String[] isos = region.getResources().getStringArray(R.array.regions_iso);
    // Taking the last entry keeps the test valid for any length of regions_iso.
    int pick = isos.length - 1;
    spinner.setSelection(pick);
    region.agreeLocationView.performClick();
    // The setting is stored in upper case under region_iso, so the array entry is upper-cased
    // before the comparison.
    assertEquals(isos[pick].toUpperCase(), SettingsManagerImpl.getInstance().settingsStore.settings.get("region_iso").value);
    // the next visit starts at the stored region
    ChooseLocationActivity again = Robolectric.buildActivity(ChooseLocationActivity.class).setup().get();
    // The new screen is built without an intent, so its spinner position can only come from the
    // stored setting.
    assertEquals(pick, again.regionSpinner.getSelectedItemPosition());
  }
}
