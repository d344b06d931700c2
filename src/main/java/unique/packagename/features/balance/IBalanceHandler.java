package unique.packagename.features.balance;

import java.util.concurrent.CopyOnWriteArrayList;

import app.balance.Balance;
import app.balance.bonus.BonusItem;

public interface IBalanceHandler {
	
	public static enum OnAction {
		ON_REGISTRATION, REFRESH
	}

	/**
	 * The last balance fetched, or null before the first answer (which then arrives through the
	 * listeners).
	 */
	Balance getBalance();

	void addListener(BalanceCallback listener);
	
	/**
	 * Receives load results, with the balance and the bonus list delivered through separate calls.
	 */
	public static interface BalanceCallback {
		/**
		 * Called if balance is loaded
		 */
		void onBalanceLoaded(Balance balance);
		
		/**
		 * Called if bonus list is loaded
		 */
		void onListLoaded(CopyOnWriteArrayList<BonusItem> list);
		

	}
	
}
