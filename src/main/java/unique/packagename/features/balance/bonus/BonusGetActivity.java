/*
 * Builds a one-column list of the bonuses held by the app's balance manager, one text row per
 * bonus, and hands the close button to BonusCloseListener.
 */
package unique.packagename.features.balance.bonus;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;

import app.balance.BalanceManager;
import app.balance.CurrencyFormatter;
import app.balance.bonus.BonusCloseListener;
import app.balance.bonus.BonusItem;
import app.base.BaseActivity;
import app.core2.AppServices;

/**
 * Lists the bonuses of the last balance answer ("bn"): each type with the minimum top-up that
 * gets it.
 */
public class BonusGetActivity extends BaseActivity
{
    @Override
    public String getTitleText()
    {
        return getString(R.string.account_bonus);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonus_get_activity);
        ArrayList<String> rows = new ArrayList<>();
        // The app-wide balance handler is cast to BalanceManager, the type whose bonuses field is
        // read below.
        BalanceManager balanceManager = (BalanceManager) ((AppServices) AppServices.getInstance()).balanceHandler;
        // With no handler the adapter is still set, on an empty list.
        if (balanceManager != null)
        {
            // Each row fills the bonus_minimum string with the item's type and its minimum passed
            // through CurrencyFormatter.
            for (BonusItem item : balanceManager.bonuses.items)
                rows.add(getString(R.string.bonus_minimum, item.type, CurrencyFormatter.formatAmount(item.minimum)));
        }
        ((ListView) findViewById(R.id.bonus_list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        findViewById(R.id.bonus_close).setOnClickListener(new BonusCloseListener(this));
    }
}
