/*
 * Covers one plan's screen against the local server: details loaded, a refused purchase, a paid
 * purchase and cancelling. open() builds a Plan parcel the way the list passes it, starts
 * PlanInfoFragmentActivity, and waits until the fragment's list adapter appears, which marks the
 * details as fetched. clickAndConfirm presses buy and accepts the confirmation dialog. Results are
 * awaited through until(), because server replies arrive asynchronously and show as dialogs and
 * view text.
 */
package unique.packagename.features.plans;

import static org.junit.Assert.assertEquals;
import static unique.packagename.features.MoneyTests.dialogMessage;
import static provider.SystemContacts.until;

import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import app.balance.Balance;
import app.core2.AppServices;
import app.plans.ui.PlanInfoFragment;
import com.cloudphone.xwebphone.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import provider.LocalProvider;
import unique.packagename.features.MoneyTests;

/** D2: one plan's screen: details from getPlan, buy (442 without money), cancel. */
@RunWith(RobolectricTestRunner.class)
public class PlanInfoFragmentActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  /** Opens the screen as the plan list does, for plan 1 of the stand-in; waits for its details. */
  private static PlanInfoFragment open(boolean active, boolean renewing) {
    // The flags follow the two arguments: open(true, true) gives active and free but not popular;
    // open(false, false) leaves all three false.
    Plan plan = new Plan();
    plan.planId = 1;
    plan.description = "Landline 100";
    plan.name = "100 minutes to landlines";
    plan.discountRate = 5;
    plan.currency = "EUR";
    plan.isActive = active;
    plan.isFree = active;
    plan.isPopular = active && !renewing;
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanInfoFragmentActivity.class).putExtra("key_plan", plan);
    PlanInfoFragmentActivity activity = Robolectric.buildActivity(PlanInfoFragmentActivity.class, intent).setup().get();
    PlanInfoFragment fragment = (PlanInfoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    // The adapter is set only once the details request returns, so tests may read it right after
    // open().
    until(() -> fragment.getListAdapter() != null);
    return fragment;
  }

  /**
   * Buy, cancel and extend all go through the same button, each followed by a confirmation dialog.
   */
  private static void clickAndConfirm(PlanInfoFragment fragment) {
    fragment.buyButton.performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  @Test
  public void buyingWithoutMoneyIsRefused() {
    MoneyTests.signIn(provider);
    PlanInfoFragment fragment = open(false, false);
    // The first row comes from the server's details ("100 min to landlines"), not from the name
    // put in the parcel.
    assertEquals("100 min to landlines", fragment.getListAdapter().getItem(0));
    assertEquals("100 minutes to landlines", fragment.descriptionView.getText().toString());
    assertEquals(fragment.getString(R.string.plan_info_buy), fragment.buyButton.getText().toString());

    clickAndConfirm(fragment);
    String refused = fragment.getString(R.string.plan_info_not_enough_money);
    until(() -> refused.equals(dialogMessage()));
  }

  @Test
  public void buyingChargesTheAccountAndARenewingPlanCanBeCancelled() {
    MoneyTests.signIn(provider);
    // With 10 credited, the balance must read €5.00 after the purchase below.
    provider.server.credit(MoneyTests.LOGIN, 10);
    PlanInfoFragment fragment = open(false, false);

    clickAndConfirm(fragment);
    until(() -> "Transaction has been accomplished".equals(dialogMessage()));
    until(() -> "100 min EUR left".equals(fragment.timeLeftView.getText().toString()));
    until(() -> {
      // The balance is reached through the AppServices singleton's handler; it is null until the
      // first balance fetch completes.
      Balance b = ((app.balance.BalanceManager) ((AppServices) AppServices.getInstance()).balanceHandler).balance;
      return b != null && "\u20ac5.00".equals(b.amountText);
    });

    // Reopened as active and renewing, the button offers cancel; after confirming it turns to
    // extend.
    PlanInfoFragment owned = open(true, true);
    assertEquals(fragment.getString(R.string.plan_info_cancel), owned.buyButton.getText().toString());
    clickAndConfirm(owned);
    until(() -> owned.getString(R.string.plan_info_extend).equals(owned.buyButton.getText().toString()));
  }
}
