/*
 * Handles the end of an account-manager operation that yields a Boolean. It clears the user's data
 * through VippieApplication and moves Main to its next screen, without reading the future's
 * result.
 */
package app.base;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

import unique.packagename.Main;
import unique.packagename.VippieApplication;

public class AccountRemovedCallback implements AccountManagerCallback<Boolean> {

    public final Main main;

    public AccountRemovedCallback(Main main) {
        this.main = main;
    }

    public void run(AccountManagerFuture<Boolean> future) {
        VippieApplication.clearUserData(main);
        main.routeToNextScreen();
    }
}
