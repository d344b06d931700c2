/*
 * Drives the number-buying screen against the LocalProvider rule. order() opens the buy section,
 * waits until the offer is loaded with an area and a period selected, checks the London area and
 * confirms the order dialog. With ten units of credit, the bought number appears in the list with
 * its next-payment date. With no credit, the order is refused and the numbers section stays
 * hidden.
 */
package unique.packagename.features.did;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unique.packagename.features.MoneyTests.dialogMessage;
import static provider.SystemContacts.until;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.cloudphone.xwebphone.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import provider.LocalProvider;
import unique.packagename.features.MoneyTests;

/** D4: buying a number (/did.ashx getCountries, getAreas, buyDid, getDids). */
@RunWith(RobolectricTestRunner.class)
public class DidActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  /** Opens the buy section, waits for the offer and area of the stand-in, orders and confirms. */
  private static DidActivity order() {
    DidActivity activity = Robolectric.buildActivity(DidActivity.class).setup().get();
    activity.buyButton.performClick();
    // The spinners fill only after loading ends, so all three conditions are awaited together
    // before a selection is read.
    until(() -> activity.loaded && activity.areaSpinner.getSelectedItem() != null && activity.periodSpinner.getSelectedItem() != null);
    assertEquals("London", activity.areaSpinner.getSelectedItem().toString());
    activity.orderSection.performClick();
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    // The confirmation names the country of the selected offer.
    assertTrue(dialogMessage().contains("United Kingdom"));
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    return activity;
  }

  @Test
  public void aBoughtNumberIsListedWithItsNextPayment() {
    MoneyTests.signIn(provider);
    provider.server.credit(MoneyTests.LOGIN, 10);
    DidActivity activity = order();
    // The numbers list refreshes after the purchase, and one row means exactly one number was
    // bought.
    until(() -> activity.numbersList.getChildCount() == 1);

    View row = activity.numbersList.getChildAt(0);
    assertEquals(View.VISIBLE, activity.numbersSection.getVisibility());
    // The row shows the bought number's digits, the fixed next-payment label and a non-empty date.
    assertTrue(((TextView) row.findViewById(R.id.row_text)).getText().toString().startsWith("+44203"));
    assertEquals(activity.getString(R.string.did_next_payment), ((TextView) row.findViewById(R.id.row_description)).getText().toString());
    assertFalse(((TextView) row.findViewById(R.id.row_date)).getText().toString().isEmpty());
  }

  @Test
  public void buyingWithoutMoneyIsRefused() {
    MoneyTests.signIn(provider);
    // MoneyTests.signIn leaves no cached balance and no credit is added, so the account has
    // nothing to pay with.
    DidActivity activity = order();
    String refused = activity.getString(R.string.plan_info_not_enough_money);
    // dialogMessage returns null while no dialog with a message is showing, so the wait continues
    // until the refusal text appears.
    until(() -> refused.equals(dialogMessage()));
    assertEquals(View.GONE, activity.numbersSection.getVisibility());
  }
}
