package unique.packagename.features.recharge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.text.DecimalFormat;
import java.util.concurrent.CopyOnWriteArrayList;

import app.balance.Balance;
import app.balance.BalanceManager;
import app.balance.bonus.BonusItem;
import app.base.BaseActivity;
import app.core2.AppServices;
import app.http.AutoChargeRequestFactory;
import app.http.AutoChargeTask;
import app.recharge.OpenBonusListener;
import app.recharge.OpenDidListener;
import app.recharge.OpenMobileTopUpListener;
import app.recharge.OpenPlansListener;
import app.recharge.OpenRatesListener;
import app.recharge.OpenTopUpListener;
import app.recharge.OpenTransferListener;
import app.recharge.ProductAmount;
import app.recharge.PurchaseThread;
import app.recharge.UpdateAccountTask;

import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.widget.LinearListView;

/**
 * The account hub: the balance, the web top-up, plans, rates, numbers, mobile top-up, balance
 * transfer, bonuses and the auto-charge amounts.
 */
public class AccountFragmentActivity extends BaseActivity
{
    public static final DecimalFormat BALANCE_FORMAT = new DecimalFormat("0.00");

    public Context context;
    public Handler handler = new Handler();
    public TextView balanceView;
    public LinearListView rechargeList;
    public AccountServiceHolder serviceHolder = new AccountServiceHolder(this);

    @Override
    public String getTitleText()
    {
        return getString(R.string.more_account);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);
        context = this;
        balanceView = (TextView) findViewById(R.id.account_balance);
        rechargeList = (LinearListView) findViewById(R.id.account_recharge_list);
        findViewById(R.id.account_top_up).setOnClickListener(new OpenTopUpListener(this));
        findViewById(R.id.account_plans).setOnClickListener(new OpenPlansListener(this));
        findViewById(R.id.account_rates).setOnClickListener(new OpenRatesListener(this));
        findViewById(R.id.account_numbers).setOnClickListener(new OpenDidListener(this));
        findViewById(R.id.account_mobile_top_up).setOnClickListener(new OpenMobileTopUpListener(this));
        findViewById(R.id.account_transfer).setOnClickListener(new OpenTransferListener(this));
        findViewById(R.id.account_bonus).setOnClickListener(new OpenBonusListener(this));
        // Fills rechargeList when the shop answers.
        new LoadRechargeAmountsTask().execute();
        bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                serviceHolder, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy()
    {
        unbindService(serviceHolder);
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        IBalanceHandler balanceHandler = ((AppServices) AppServices.getInstance()).balanceHandler;
        if (balanceHandler != null)
        {
            balanceHandler.addListener(serviceHolder);
            // Null before the first answer, which then comes through serviceHolder.
            Balance balance = balanceHandler.getBalance();
            if (balance != null)
                updateAccount(this, "balance", balance.amountText);
        }
    }

    @Override
    public void onPause()
    {
        IBalanceHandler balanceHandler = ((AppServices) AppServices.getInstance()).balanceHandler;
        if (balanceHandler != null)
            ((BalanceManager) balanceHandler).listeners.remove(serviceHolder);
        super.onPause();
    }

    /**
     * Shows one account value; "balance" is the only one this screen has. UI thread only.
     */
    public static void updateAccount(AccountFragmentActivity activity, String name, String value)
    {
        if ("balance".equals(name))
            activity.balanceView.setText(value);
    }

    /**
     * The store's billing service, as NotifyServiceThread (send 3: a purchase used up by its id) and
     * PurchaseThread use it.
     */
    public interface AccountService
    {
        void send(int what, String packageName, String message) throws Exception;

        /**
         * Buys productCode for the account named by payload: the purchase's data and signature, or
         * null when nothing was bought.
         */
        String[] buy(String packageName, String productCode, String payload) throws Exception;
    }

    /**
     * Listens to the balance for the screen and holds the store's billing service while it is bound
     * (null without a store, and then nothing can be bought through it).
     */
    public static class AccountServiceHolder implements IBalanceHandler.BalanceCallback, ServiceConnection
    {
        public final AccountFragmentActivity activity;
        public AccountService service;

        public AccountServiceHolder(AccountFragmentActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onBalanceLoaded(Balance balance)
        {
            activity.handler.post(new UpdateAccountTask(this, "balance", balance.amountText));
        }

        @Override
        public void onListLoaded(CopyOnWriteArrayList<BonusItem> list)
        {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The billing service's binder is its AccountService.
            service = (AccountService) binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            service = null;
        }
    }

    /**
     * Loads the auto-charge amounts (AutoChargeTask) without a progress dialog.
     */
    public class LoadRechargeAmountsTask extends AutoChargeTask
    {
        public AutoChargeRequestFactory requestFactory = new AutoChargeRequestFactory.DefaultAutoChargeRequestFactory();

        public LoadRechargeAmountsTask()
        {
            super(AccountFragmentActivity.this, false);
        }

        public AccountFragmentActivity getActivity()
        {
            return AccountFragmentActivity.this;
        }
    }

    /**
     * One row per amount, showing its description; a tap buys the amount through the store.
     */
    public class RechargeAmountAdapter extends ArrayAdapter<ProductAmount>
    {
        public RechargeAmountAdapter(Context context, int resource, ProductAmount[] amounts)
        {
            super(context, resource, amounts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView row = (TextView) super.getView(position, convertView, parent);
            row.setText(getItem(position).description);
            row.setOnClickListener(v -> new PurchaseThread(serviceHolder, getItem(position)).start());
            return row;
        }
    }
}
