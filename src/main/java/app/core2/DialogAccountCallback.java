/*
 * AccountManager callback that, when the account operation finishes, clears the user data held for
 * the receiver and then logs the account out.
 */
package app.core2;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

import unique.packagename.VippieApplication;
import unique.packagename.features.DialogReceiver;

public class DialogAccountCallback implements AccountManagerCallback<Boolean> {
    public final DialogReceiver receiver;

    public DialogAccountCallback(DialogReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run(AccountManagerFuture<Boolean> future) {
        VippieApplication.clearUserData(receiver);
        DialogReceiver.logoutAccount(receiver);
    }
}
