/*
 * Opens the TopUpPopUp screen on click, with an intent built and started from the account
 * activity; the intent carries no extras.
 */
package app.recharge;

import android.content.Intent;
import android.view.View;

import java.text.DecimalFormat;

import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.features.recharge.TopUpPopUp;

public class OpenTopUpListener implements View.OnClickListener {
    public final AccountFragmentActivity activity;

    public OpenTopUpListener(AccountFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DecimalFormat format = AccountFragmentActivity.BALANCE_FORMAT;
        Intent service = new Intent(activity, TopUpPopUp.class);
        activity.startActivity(service);
    }
}
