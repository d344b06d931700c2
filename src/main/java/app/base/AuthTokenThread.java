/*
 * Fetches an auth token for the given account on its own thread, because
 * AccountManagerFuture.getResult blocks and must not run on the main thread. A non-empty token
 * leads to one of two paths. If Main reports a session token, the contacts permission check is
 * posted back to the UI thread; otherwise the account is removed. An empty token or a thrown
 * failure is only logged.
 */
package app.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import unique.packagename.Main;

public class AuthTokenThread extends Thread {

    public final Account account;
    public final Main main;

    public AuthTokenThread(Main main, Account account) {
        this.main = main;
        this.account = account;
    }

    public void run() {
        AccountManager am = AccountManager.get(main);
        // Uses an empty token type and null options, activity, callback and handler. Without an
        // activity, a result that needs user input carries an intent instead of a token, and so
        // lands in the empty-token branch below.
        AccountManagerFuture<Bundle> future = am.getAuthToken(account, "", null, null, null, null);
        try {
            String authToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
            if (TextUtils.isEmpty(authToken)) {
                Log.w("Main", "getAuthToken empty token!");
            } else {
                if (Main.hasSessionToken(main))
                    main.runOnUiThread(new ContactsPermissionRunnable(main));
                else
                    Main.removeAccount(main, account);

            }
        } catch (OperationCanceledException e) {
            Log.e("Main", "OperationCanceledException", e);
        } catch (IOException e) {
            Log.e("Main", "IOException", e);
        } catch (AuthenticatorException e) {
            Log.e("Main", "AuthenticatorException", e);
        }
    }
}
