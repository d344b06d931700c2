/*
 * Runs an events sync by calling the sync adapter's onPerformSync directly, outside the system
 * sync scheduler, with settings taken from the fragment reached through the scroll listener. The
 * adapter is a static singleton: the first run creates it with the current values, and later runs
 * overwrite its static fields before syncing. After the sync call returns, any pending
 * syncRetryTask is removed from the fragment's UI handler.
 */
package app.events.ui;

import android.content.Context;
import android.content.SyncResult;

import app.account.AppAccountAuthenticator;
import app.events.sync.ThreadsEventsSyncAdapter;

public final class SyncRunnable
        implements Runnable {
    public final BaseMessagesFragment.HistoryScrollListener holder;

    public SyncRunnable(BaseMessagesFragment.HistoryScrollListener holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        Context appContext = holder.owner.getContext();
        String accountName = holder.owner.sipUri.getNumber();
        String authToken = String.valueOf(holder.owner.getContentType());
        boolean secure = holder.owner.sipUri.secure;
        if (ThreadsEventsSyncAdapter.instance == null) {
            ThreadsEventsSyncAdapter.instance =
                    new ThreadsEventsSyncAdapter(appContext, true, accountName, authToken, secure);
        } else {
            ThreadsEventsSyncAdapter.authToken = authToken;
            ThreadsEventsSyncAdapter.accountName = accountName;
            ThreadsEventsSyncAdapter.secure = secure;
            ThreadsEventsSyncAdapter.appContext = appContext;
        }
        // onPerformSync gets null extras, authority and provider, plus a fresh SyncResult that is
        // discarded afterwards, so sync errors do not reach this code.
        ThreadsEventsSyncAdapter.instance.onPerformSync(
                AppAccountAuthenticator.getAccount(holder.owner.getContext()),
                null, null, null, new SyncResult());
        holder.owner.uiHandler.removeCallbacks(holder.owner.syncRetryTask);
    }
}
