package app.recharge;

import app.account2.SettingsManagerImpl;
import app.balance.BalanceManager;
import app.core2.AppServices;
import app.device.CommonUtils;
import app.http.FinalizeTransactionHttpAction;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.http.HttpActionResponse;

/**
 * Buys one amount through the bound store service off the main thread, in the account's currency.
 * The store's purchase (data and signature) is reported to the provider, each id the provider
 * accepts is used up in the store, and the balance is asked again.
 */
public class PurchaseThread extends Thread {

    public final AccountFragmentActivity.AccountServiceHolder owner;
    public final ProductAmount amount;

    public PurchaseThread(AccountFragmentActivity.AccountServiceHolder owner, ProductAmount amount) {
        super();
        this.owner = owner;
        this.amount = amount;
    }

    @Override
    public void run() {
        try {
            // As in NotifyServiceThread, any failure, including a missing service, is only printed.
            SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
            String[] purchase = owner.service.buy(owner.activity.getPackageName(),
                    amount.buildProductCode(settings.settingsStore.settings.get("currency_code").value), settings.getUserName());
            if (purchase == null)
                return;
            HttpActionResponse response = CommonUtils.executeHttpActions(owner.activity,
                    new FinalizeTransactionHttpAction(purchase[0], purchase[1]));
            if (response.getStatus() != HttpActionResponse.Status.OK)
                return;
            for (String id : response.getValues())
                new NotifyServiceThread(owner, id).start();
            ((BalanceManager) ((AppServices) AppServices.getInstance()).balanceHandler).onAction(owner.activity, IBalanceHandler.OnAction.REFRESH);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
