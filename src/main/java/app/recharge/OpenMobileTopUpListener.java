/*
 * Each click starts MobileTopUpActivity with an explicit intent built from the held activity. The
 * clicked view is ignored and no extras are added.
 */
package app.recharge;

import android.content.Intent;
import android.view.View;

import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.features.transfer.MobileTopUpActivity;

/**
 * Opens MobileTopUpActivity from the account screen.
 */
public class OpenMobileTopUpListener implements View.OnClickListener {
    public final AccountFragmentActivity activity;

    public OpenMobileTopUpListener(AccountFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MobileTopUpActivity.class));
    }
}
