/*
 * Adds the system's part of adding an account under Robolectric. The app's authenticator service
 * is created and asked for the add-account screen, and that screen is started from the calling
 * activity. Then Robolectric's own addAccount runs, which returns the future.
 */
package unique.packagename.host;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import unique.packagename.contacts.auth.AccountAuthenticatorService;

/**
 * The host's part of AccountManager.addAccount, which Robolectric leaves out: like the system, it
 * asks the app's authenticator service for the add-account screen and starts it from the caller.
 */
@Implements(AccountManager.class)
public class SystemAccountManager extends ShadowAccountManager {
  @Implementation
  @Override
  protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
      String[] requiredFeatures, Bundle addAccountOptions, Activity activity,
      AccountManagerCallback<Bundle> callback, Handler handler) {
    // Creates the authenticator service and runs its creation.
    AccountAuthenticatorService service = Robolectric.setupService(AccountAuthenticatorService.class);
    // Passed a null response.
    Bundle reply = service.authenticator.addAccount(null, accountType, authTokenType,
        requiredFeatures, addAccountOptions);
    Intent screen = reply.getParcelable(AccountManager.KEY_INTENT);
    // No screen is started unless there is both a calling activity and a screen intent in the
    // reply.
    if (activity != null && screen != null) {
      activity.startActivity(screen);
    }
    // The future and callback come from Robolectric's own addAccount.
    return super.addAccount(accountType, authTokenType, requiredFeatures, addAccountOptions,
        activity, callback, handler);
  }
}
