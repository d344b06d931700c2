/*
 * Opens RatesActivity on click. The intent uses the application context and is started from the
 * account activity, which keeps the new screen in that activity's task.
 */
package app.recharge;

import android.content.Intent;
import android.view.View;

import unique.packagename.features.rates.RatesActivity;
import unique.packagename.features.recharge.AccountFragmentActivity;

public class OpenRatesListener implements View.OnClickListener {
    public final AccountFragmentActivity activity;

    public OpenRatesListener(AccountFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent service = new Intent(activity.getApplicationContext(), RatesActivity.class);
        activity.startActivity(service);
    }
}
