/*
 * Runnable that records in the private PastSynchronizationPreference store that syncing is
 * enabled, by setting EnableToSync to true.
 */
package app.events.ui;

import android.content.Context;

public final class EnableSyncTask
        implements Runnable {
    public final BaseMessagesFragment owner;

    public EnableSyncTask(BaseMessagesFragment baseMessagesFragment) {
        super();
        owner = baseMessagesFragment;
    }

    @Override
    public final void run() {
        // The fragment may be detached by the time this runs, and then there is no activity to get
        // preferences from.
        if (owner.getActivity() == null) {
            return;
        }
        // apply() updates memory at once and writes to disk in the background, so no result is
        // returned or checked.
        owner.getActivity().getSharedPreferences("PastSynchronizationPreference", 
                Context.MODE_PRIVATE)
                .edit()
                .putBoolean("EnableToSync", true).apply();
    }
}
