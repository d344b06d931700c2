/*
 * Drives the dialer screen with real touch events sent from the window root, while the
 * LocalProvider rule supplies the account, credit and rates. press() and type() turn digits into
 * taps on dialpad keys, and each test then reads the fragment's fields and the activities it
 * starts. The first test follows a typed international number through the balance and rate
 * display, the status dialog and a paid call. The second switches to call-through mode and checks
 * that an emergency number goes to the system dialer instead.
 */
package unique.packagename.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.dialer.callmode.DialerFragment2;
import com.cloudphone.xwebphone.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import provider.LocalProvider;
import sip.service.SignedIn;
import unique.packagename.calling.CallActivity;

/** H5: the dialer. */
@RunWith(RobolectricTestRunner.class)
public class DialerFragmentActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  /** Taps the middle of the key through the window, as a finger does: a key with no height is missed. */
  public static void press(View key) {
    int[] at = new int[2];
    key.getLocationInWindow(at);
    // Aims at the key's centre in window coordinates, so a key at (100, 200) sized 80×60 is hit at
    // (140, 230).
    float x = at[0] + key.getWidth() / 2f, y = at[1] + key.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    // The events go to the root view rather than the key, so normal hit-testing picks the target.
    // Down and up share timestamp t, which makes the tap zero-length.
    key.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    key.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
  }

  static void type(DialerFragment2 dialer, String digits) {
    for (char c : digits.toCharArray()) {
      // Only the characters 0–9 are valid here. c - '0' indexes getButtonsIds, so '7' picks the id
      // at index 7, and any other character gives a wrong or out-of-range index.
      press(dialer.dialpad.getButton(dialer.dialpad.getButtonsIds()[c - '0']));
    }
  }

  @Test
  public void typedNumberShowsBalanceAndRateAndIsCalledAsAPaidCall() throws Exception {
    SignedIn.account(provider, "alice");
    provider.server.credit("alice", 5);
    DialerFragmentActivity activity = Robolectric.buildActivity(DialerFragmentActivity.class).setup().get();
    DialerFragment2 dialer = (DialerFragment2) activity.getSupportFragmentManager().getFragments().get(0);
    assertTrue(SignedIn.waitFor(() -> dialer.balanceButton.getText().toString().contains("5.00")));
    // This is checked before typing because press() can only hit keys that have been laid out.
    assertTrue("the keypad shows", dialer.dialpad.getButton(R.id.dialpad_btn_dialer_call).getHeight() > 0);

    type(dialer, "0048221234567");
    assertEquals("0048221234567", dialer.getEnteredNumber());
    assertTrue(SignedIn.waitFor(() -> dialer.dialpad.checkrateView.getText().toString().contains("0.02")));

    press(dialer.dialpad.getButton(R.id.dialpad_btn_dialer_call));
    assertTrue(SignedIn.waitFor(() -> dialer.statusDialog.nonVippieSection.getVisibility() == View.VISIBLE));
    assertTrue(dialer.statusDialog.isShowing());
    dialer.statusDialog.findViewById(R.id.paid_call).performClick();
    Intent call = shadowOf(activity).getNextStartedActivity();
    assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
    assertTrue(call.getBooleanExtra("EXTRA_CALL_PAID", false));
    // The typed 00 prefix is dropped from the call's user, so 0048221234567 becomes 48221234567.
    assertEquals("48221234567", call.getStringExtra("EXTRA_CALL_USER"));
  }

  @Test
  public void inCallThroughModeAnEmergencyNumberGoesToThePhoneDialer() throws Exception {
    SignedIn.account(provider, "alice");
    DialerFragmentActivity activity = Robolectric.buildActivity(DialerFragmentActivity.class).setup().get();
    DialerFragment2 dialer = (DialerFragment2) activity.getSupportFragmentManager().getFragments().get(0);
    // Selects the first country at most twice and idles the main looper after each selection so
    // the spinner's listener runs. It stops as soon as callThrough is set.
    for (int i = 0; i < 2 && !dialer.callThrough; i++) {
      dialer.countrySpinner.setSelection(0);
      shadowOf(android.os.Looper.getMainLooper()).idle();
    }
    assertTrue(dialer.callThrough);
    type(dialer, "112");
    press(dialer.dialpad.getButton(R.id.dialpad_btn_dialer_call));
    // In this mode the call key starts an ACTION_DIAL with a tel: URI, not CallActivity.
    Intent dial = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:112", dial.getDataString());
  }
}
