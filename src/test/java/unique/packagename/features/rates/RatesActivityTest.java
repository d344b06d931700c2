package unique.packagename.features.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unique.packagename.features.MoneyTests.waitUntil;

import android.view.View;
import android.widget.TextView;
import app.account2.SettingsManagerImpl;
import com.cloudphone.xwebphone.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import provider.LocalProvider;
import unique.packagename.features.MoneyTests;

/** D3: the rates of the account's country from /rates.ashx, calls listed, the empty message list hidden. */
@RunWith(RobolectricTestRunner.class)
public class RatesActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void showsTheCallRatesOfTheStoredCountry() {
    MoneyTests.signIn(provider);
    SettingsManagerImpl.getInstance().settingsStore.setString("settings_key_country_iso", "PL");
    RatesActivity activity = Robolectric.buildActivity(RatesActivity.class).setup().get();
    waitUntil(() -> activity.callRatesList.getChildCount() == 2);

    assertTrue(activity.countrySpinner.getSelectedItem().toString().contains("[PL]"));
    View first = activity.callRatesList.getChildAt(0);
    assertEquals("Landline", ((TextView) first.findViewById(R.id.rate_row_country)).getText().toString());
    assertTrue(((TextView) first.findViewById(R.id.rate_row_rate)).getText().toString().contains("0.02"));
    assertEquals(View.VISIBLE, activity.callRatesLabel.getVisibility());
    assertEquals(View.GONE, activity.smsRatesLabel.getVisibility());
  }
}
