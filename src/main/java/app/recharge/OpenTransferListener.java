/*
 * Each click starts TransferActivity with an explicit intent built from the held activity. The
 * clicked view is ignored and no extras are added.
 */
package app.recharge;

import android.content.Intent;
import android.view.View;

import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.features.transfer.TransferActivity;

/**
 * Opens TransferActivity from the account screen.
 */
public class OpenTransferListener implements View.OnClickListener {
    public final AccountFragmentActivity activity;

    public OpenTransferListener(AccountFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, TransferActivity.class));
    }
}
