/*
 * Dialog button handler that starts the events sync service for the fragment's activity, closes
 * the dialog and then shows the fragment's sync info bar.
 */
package app.events.ui;

import android.content.DialogInterface;
import android.view.View;

import app.events.sync.EventsSyncService;

public final class ConfirmClickListener
        implements DialogInterface.OnClickListener {
    public final BaseMessagesFragment owner;

    public ConfirmClickListener(BaseMessagesFragment baseMessagesFragment) {
        owner = baseMessagesFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EventsSyncService.start(owner.getActivity());
        dialog.dismiss();
        // The info bar is shown after the sync service has been started.
        owner.syncInfoBar.setVisibility(View.VISIBLE);
    }
}
