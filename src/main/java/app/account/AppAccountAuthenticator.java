/*
 * Links the app to the Android AccountManager under the account type named in resources. Static
 * helpers find, test for and create that account. The framework-called addAccount returns an
 * intent either for the welcome flow or, when an account exists, for AccountFailureActivity.
 * Removal is refused while the settings report a past registration, and token requests are
 * answered locally with a fixed token.
 */
package app.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cloudphone.xwebphone.R;

import app.account2.SettingsManagerImpl;

import unique.packagename.registration.WelcomeActivity;

public class AppAccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Given at construction; used for resources, AccountManager access and building activity
     * intents in the framework callbacks.
     */
    public Context context;

    public AppAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the first account of the app's type. It returns null when there is none, or when the
     * lookup throws, in which case the error is only logged.
     */
    public static Account getAccount(Context context) {
        try {
            AccountManager accountManager = AccountManager.get(context);
            String accountType = context.getString(R.string.account_type);
            Account[] accounts = accountManager.getAccountsByType(accountType);
            if (accounts != null && accounts.length > 0) {
                return accounts[0];
            }
        } catch (Exception e) {
            Log.w("Authenticator", "getAccount error: " + e);
        }
        return null;
    }

    /**
     * True as soon as one account of the app's type is listed. Any exception is logged and
     * reported as false, so callers cannot tell an error from absence.
     */
    public static Boolean hasAccount(Context context) {
        try {
            AccountManager accountManager = AccountManager.get(context);
            String accountType = context.getString(R.string.account_type);
            Account[] accounts = accountManager.getAccountsByType(accountType);
            if (accounts != null && accounts.length > 0) {
                return true;
            }

            for (int i = 0; i < accounts.length; i++) {
                Account account = accounts[i];

                if (account.name.equals("")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.w("Authenticator", "hasAccount error: " + e);
        }
        return false;
    }

    /**
     * Registers the account with no user prompt. The auth token is stored under an empty token
     * type, and contact upload is switched on by storing the string "true" as user data. Both of
     * these calls need the account added first.
     */
    public static void createAccount(Context context, String username, String password, String key) {
        Account account = new Account(username, context.getString(R.string.account_type));
        AccountManager am = AccountManager.get(context);
        am.addAccountExplicitly(account, password, null);
        am.setAuthToken(account, "", key);
        am.setUserData(account, "contacts_sync_upload_contact_enable", "true");
    }

    // Only one account is allowed: if one already exists, the failure screen is returned
    // instead of the welcome flow.
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Bundle reply = new Bundle();

        if (hasAccount(context)) {
            Bundle errorIntent = new Bundle();
            Intent i = new Intent(context, AccountFailureActivity.class);
            i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            errorIntent.putParcelable(AccountManager.KEY_INTENT, i);
            return errorIntent;
        }

        // In both branches the result holds only KEY_INTENT, which makes AccountManager start that
        // activity. The response travels with the intent so the activity can report the outcome.
        Intent i = new Intent(context, WelcomeActivity.class);
        i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        reply.putParcelable(AccountManager.KEY_INTENT, i);

        return reply;
    }

    /**
     * Confirming credentials, editing properties, token labels, feature checks and credential
     * updates are not handled here; each returns null.
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
        Bundle result = new Bundle();
        // While the settings say the app was registered, removal is refused: the result carries
        // false, a fixed error code and a message text from resources. Otherwise removal is
        // allowed.
        boolean registered = SettingsManagerImpl.getInstance().wasRegistered();
        if (registered) {
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            result.putString(AccountManager.KEY_ERROR_CODE, "001");
            String message = (String) context.getText(R.string.account_sync_progress);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, message);
        } else {
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        }
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // With no stored password the result is an empty bundle, holding no token and no error
        // keys. Otherwise the token is the constant "defaultToken", whatever authTokenType asks
        // for.
        String password = AccountManager.get(context).getPassword(account);
        if (password == null) {
            return new Bundle();
        }

        final Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, "defaultToken");
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }
}
