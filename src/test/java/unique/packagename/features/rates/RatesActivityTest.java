/*
 * Checks that the rates screen picks the stored country and fills its call and message lists from
 * the server, and that a late reply for another country leaves those lists alone. The country is
 * written to the settings before the activity is built. The test polls until the call list has its
 * rows, then reads each row's text views. Finally it runs a fetch for another country by hand and
 * drains the main looper.
 */
package unique.packagename.features.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static provider.SystemContacts.until;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.account2.SettingsManagerImpl;
import app.rates2.RatesFetchThread;
import com.cloudphone.xwebphone.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import provider.LocalProvider;
import unique.packagename.features.MoneyTests;

/** D3: the call and message rates of the account's country from /rates.ashx. */
@RunWith(RobolectricTestRunner.class)
public class RatesActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void showsTheRatesOfTheStoredCountry() {
    MoneyTests.signIn(provider);
    // Stored before the activity is built, because the spinner selection is checked right after
    // setup.
    SettingsManagerImpl.getInstance().settingsStore.setString("settings_key_country_iso", "PL");
    RatesActivity activity = Robolectric.buildActivity(RatesActivity.class).setup().get();
    // The rates arrive from a background fetch, so the test polls until the call list holds its
    // two rows.
    until(() -> activity.callRatesList.getChildCount() == 2);

    assertTrue(activity.countrySpinner.getSelectedItem().toString().contains("[PL]"));
    View first = activity.callRatesList.getChildAt(0);
    assertEquals("Landline", ((TextView) first.findViewById(R.id.rate_row_country)).getText().toString());
    assertTrue(((TextView) first.findViewById(R.id.rate_row_rate)).getText().toString().contains("0.02"));
    assertEquals(View.VISIBLE, activity.callRatesLabel.getVisibility());
    assertEquals(View.VISIBLE, activity.smsRatesLabel.getVisibility());
    assertTrue(((TextView) activity.smsRatesList.getChildAt(1).findViewById(R.id.rate_row_rate)).getText().toString().contains("0.03"));

    // a late reply for a country selected before leaves the selected country's rates
    new RatesFetchThread(activity.presenter, "GB").run();
    // run() was called on the test thread rather than start(), so whatever it hands to the UI is
    // only delivered once the main looper is idled here.
    shadowOf(Looper.getMainLooper()).idle();
    // The adapter's data is read, not the row views, so this sees exactly the list the presenter
    // kept after the late reply.
    assertTrue(activity.callRatesAdapter.rates.get(1).rate.contains("0.05"));
  }
}
