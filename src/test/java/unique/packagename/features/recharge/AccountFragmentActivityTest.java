/*
 * Drives the account hub against the local server in two tests. The first credits the account and
 * adds a bonus, then waits for the balance text and the three recharge rows. Its buttons are
 * clicked in turn, and each must start the screen at the same index of a parallel array. The
 * second test binds the billing intent to an in-process store object and reaches the hub through
 * the drawer. It then taps one amount twice, before and after the store marks it paid, and checks
 * the balance and the store's request lists.
 */
package unique.packagename.features.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static provider.SystemContacts.until;

import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.android.vending.billing.InAppBillingService;
import com.cloudphone.xwebphone.R;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import unique.packagename.features.MoneyTests;
import unique.packagename.features.balance.bonus.BonusGetActivity;
import unique.packagename.features.did.DidActivity;
import unique.packagename.features.plans.PlansFragmentActivity;
import unique.packagename.features.rates.RatesActivity;
import unique.packagename.features.transfer.MobileTopUpActivity;
import unique.packagename.features.transfer.TransferActivity;
import unique.packagename.tabs.TabsFragmentActivity;

/**
 * D1 and D6: the account hub shows the balance from /balance.ashx and the shop's recharge amounts,
 * opens each money screen, and the bonus screen lists the account's bonuses; a recharge amount is
 * bought through the store.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void showsTheBalanceAndRechargeAmountsAndOpensEachMoneyScreen() {
    MoneyTests.signIn(provider);
    // 12.5 here is expected back as "€12.50": euro sign, two decimals.
    provider.server.credit(MoneyTests.LOGIN, 12.5);
    provider.server.addBonus(MoneyTests.LOGIN, "Extra minutes", 20);
    AccountFragmentActivity activity = Robolectric.buildActivity(AccountFragmentActivity.class).setup().get();
    until(() -> "\u20ac12.50".equals(activity.balanceView.getText().toString()));
    // The balance and the recharge amounts load separately, so each gets its own wait.
    until(() -> activity.rechargeList.getChildCount() == 3);
    assertEquals("25.00 EUR", ((TextView) activity.rechargeList.getChildAt(1)).getText().toString());

    // buttons and screens are parallel arrays: entry i of one must belong with entry i of the
    // other, so a new button needs its screen at the same index.
    int[] buttons = {R.id.account_top_up, R.id.account_plans, R.id.account_rates, R.id.account_numbers,
        R.id.account_mobile_top_up, R.id.account_transfer, R.id.account_bonus};
    Class<?>[] screens = {TopUpPopUp.class, PlansFragmentActivity.class, RatesActivity.class, DidActivity.class,
        MobileTopUpActivity.class, TransferActivity.class, BonusGetActivity.class};
    for (int i = 0; i < buttons.length; i++) {
      activity.findViewById(buttons[i]).performClick();
      // getNextStartedActivity removes the intent it returns, so each pass sees only the screen
      // its own click started.
      assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
    // Built as a separate activity rather than from the bonus button's intent; it lists the bonus
    // added above, with 20 shown as "€20.00".
    ListView bonuses = Robolectric.buildActivity(BonusGetActivity.class).setup().get().findViewById(R.id.bonus_list);
    assertEquals(1, bonuses.getCount());
    assertEquals("Extra minutes: from \u20ac20.00", bonuses.getItemAtPosition(0));
  }

  @Test
  public void aTapOnAnAmountBuysItThroughTheStoreOnceItIsPaid() {
    MoneyTests.signIn(provider);
    // Kept in a local so the test can read its asked, consumed and owned lists and call payNext.
    InAppBillingService store = new InAppBillingService();
    // Binding this exact action and package now yields the store object, so the action and package
    // must match what the app binds.
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
        new ComponentName("com.android.vending", InAppBillingService.class.getName()), store);
    TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
    ViewGroup drawer = tabs.drawerFragment.getView().findViewById(R.id.main_menu);
    drawer.getChildAt(1).findViewById(R.id.main_menu_entry).performClick(); // Account
    // The intent the drawer started is reused, so the hub opens with whatever extras the drawer
    // gave it.
    AccountFragmentActivity activity = Robolectric.buildActivity(AccountFragmentActivity.class,
        shadowOf(tabs).getNextStartedActivity()).setup().get();
    until(() -> "\u20ac0.00".equals(activity.balanceView.getText().toString())
        && activity.rechargeList.getChildCount() == 3);
    // The product code both purchase requests are expected to carry.
    String code = activity.getPackageName() + ".recharge.eur.25.00";

    activity.rechargeList.getChildAt(1).performClick(); // 25.00 EUR, unpaid
    // The first tap must reach the store before it is marked paid, or payNext would apply to the
    // first request.
    until(() -> store.asked.size() == 1);
    store.payNext();
    // Same row tapped again, now that the store will report it paid.
    activity.rechargeList.getChildAt(1).performClick();
    until(() -> "\u20ac25.00".equals(activity.balanceView.getText().toString()));
    // Two requests with the same code: the unpaid one and the paid one.
    assertEquals(List.of(code, code), store.asked);
    // Delta 0: the server balance must be exactly 25.0, credited once, by the paid purchase only.
    assertEquals(25.0, provider.server.balance(MoneyTests.LOGIN), 0);
    until(() -> store.consumed.size() == 1);
    // After the single consume, nothing is left owned in the store.
    assertTrue(store.owned.isEmpty());
  }
}
