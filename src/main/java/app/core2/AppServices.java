/*
 * Holds one shared set of app services: a balance handler, a rate service and a wallet model. They
 * are created together with the single AppServices instance that getInstance hands out.
 */
package app.core2;

import app.balance.BalanceManager;
import app.rates.RateChecker;
import app.rates.RateService;
import app.places.web.WalletModel;
import unique.packagename.features.balance.IBalanceHandler;

public class AppServices implements AppServicesContract {

    public static AppServicesContract instance;

    /**
     * Both the check and the creation run under the class lock, so simultaneous first calls create
     * only one instance.
     */
    public static AppServicesContract getInstance() {
        synchronized (AppServices.class) {
            if (instance == null) {
                instance = new AppServices();
            }
        }
        return instance;
    }

    public IBalanceHandler balanceHandler = new BalanceManager();
    public RateService balanceStore = new RateChecker();
    public WalletModel walletModel = new WalletModel();
}
