/*
 * Dialog button handler that dismisses the dialog and stores "false" as the account's
 * EVENTS_SYNC_CUSTOM user data through AccountManager. The which value is never checked, so any
 * button it is attached to does this.
 */
package app.events.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;

public final class SyncDisableListener
        implements DialogInterface.OnClickListener {
    public final AccountManager am;
    public final Account account;

    public SyncDisableListener(android.accounts.AccountManager accountManager, Account account) {
        am = accountManager;
        this.account = account;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        am.setUserData(account, "com.cloudphone.xwebphone.EVENTS_SYNC_CUSTOM", "false");
    }
}
