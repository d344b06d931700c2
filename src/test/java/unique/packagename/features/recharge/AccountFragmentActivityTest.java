package unique.packagename.features.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static provider.SystemContacts.until;

import android.widget.ListView;
import android.widget.TextView;
import com.cloudphone.xwebphone.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import provider.LocalProvider;
import unique.packagename.features.MoneyTests;
import unique.packagename.features.balance.bonus.BonusGetActivity;
import unique.packagename.features.did.DidActivity;
import unique.packagename.features.plans.PlansFragmentActivity;
import unique.packagename.features.rates.RatesActivity;
import unique.packagename.features.transfer.MobileTopUpActivity;
import unique.packagename.features.transfer.TransferActivity;

/**
 * D1 and D6: the account hub shows the balance from /balance.ashx and the shop's recharge amounts,
 * opens each money screen, and the bonus screen lists the account's bonuses.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void showsTheBalanceAndRechargeAmountsAndOpensEachMoneyScreen() {
    MoneyTests.signIn(provider);
    provider.server.credit(MoneyTests.LOGIN, 12.5);
    provider.server.addBonus(MoneyTests.LOGIN, "Extra minutes", 20);
    AccountFragmentActivity activity = Robolectric.buildActivity(AccountFragmentActivity.class).setup().get();
    until(() -> "\u20ac12.50".equals(activity.balanceView.getText().toString()));
    until(() -> activity.rechargeList.getChildCount() == 3);
    assertEquals("25.00 EUR", ((TextView) activity.rechargeList.getChildAt(1)).getText().toString());

    int[] buttons = {R.id.account_top_up, R.id.account_plans, R.id.account_rates, R.id.account_numbers,
        R.id.account_mobile_top_up, R.id.account_transfer, R.id.account_bonus};
    Class<?>[] screens = {TopUpPopUp.class, PlansFragmentActivity.class, RatesActivity.class, DidActivity.class,
        MobileTopUpActivity.class, TransferActivity.class, BonusGetActivity.class};
    for (int i = 0; i < buttons.length; i++) {
      activity.findViewById(buttons[i]).performClick();
      assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
    ListView bonuses = Robolectric.buildActivity(BonusGetActivity.class).setup().get().findViewById(R.id.bonus_list);
    assertEquals(1, bonuses.getCount());
    assertEquals("Extra minutes: from \u20ac20.00", bonuses.getItemAtPosition(0));
  }
}
