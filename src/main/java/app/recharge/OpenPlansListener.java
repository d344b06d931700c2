/*
 * Opens PlansFragmentActivity on click. It builds the intent with the activity's context field and
 * starts it from the activity itself.
 */
package app.recharge;

import android.content.Intent;
import android.view.View;

import unique.packagename.features.plans.PlansFragmentActivity;
import unique.packagename.features.recharge.AccountFragmentActivity;

public class OpenPlansListener implements View.OnClickListener {
    public final AccountFragmentActivity activity;

    public OpenPlansListener(AccountFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.context, PlansFragmentActivity.class);
        activity.startActivity(intent);
    }
}
