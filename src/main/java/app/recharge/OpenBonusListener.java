/*
 * Opens BonusGetActivity on click. Both the intent and the launch use the activity's context field
 * rather than the activity itself.
 */
package app.recharge;

import android.content.Intent;
import android.view.View;

import unique.packagename.features.balance.bonus.BonusGetActivity;
import unique.packagename.features.recharge.AccountFragmentActivity;

public class OpenBonusListener implements View.OnClickListener {
    public final AccountFragmentActivity activity;

    public OpenBonusListener(AccountFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.context, BonusGetActivity.class);
        activity.context.startActivity(intent);
    }
}
