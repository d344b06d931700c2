package app.events.ui;

import android.content.DialogInterface;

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
        // 0 is View.VISIBLE: the info bar is shown after the sync service has been started.
        owner.syncInfoBar.setVisibility(0);
    }
}
