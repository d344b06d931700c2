/*
 * Opens DidActivity on click. The intent is built from the application context but started from
 * the activity, so the new screen joins the activity's task.
 */
package app.recharge;

import android.content.Intent;
import android.view.View;

import unique.packagename.features.did.DidActivity;
import unique.packagename.features.recharge.AccountFragmentActivity;

public class OpenDidListener implements View.OnClickListener {

    public final AccountFragmentActivity activity;

    public OpenDidListener(AccountFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.getApplicationContext(), DidActivity.class);
        activity.startActivity(intent);
    }
}
